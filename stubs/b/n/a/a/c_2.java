// Stand-in for the emoji library's (obfuscated) category type b.n.a.a.c_2: a named group of emoji.
// The popup shows one tab per category, labelled with the category's first emoji.
package b.n.a.a;

public class c_2 {
    private final b_2[] emojis;

    public c_2(b_2... emojis) {
        this.emojis = emojis;
    }

    /** The emoji of this category, in display order. */
    public b_2[] a_5() {
        return emojis;
    }
}
