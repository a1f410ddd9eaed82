// Stand-in for the emoji library's (obfuscated) emoji type b.n.a.a.b_2: one emoji, held as the
// text the installed emoji font draws, with its variants (such as skin tones).
package b.n.a.a;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class b_2 {
    /** The emoji's text (its code points as a String). */
    public final String a_5;
    private final List<b_2> variants;

    public b_2(String unicode, b_2... variants) {
        this.a_5 = unicode;
        this.variants = Collections.unmodifiableList(Arrays.asList(variants));
    }

    /** The variants of this emoji; empty when it has none. */
    public List<b_2> a() {
        return variants;
    }
}
