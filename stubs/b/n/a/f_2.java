// Stand-in for the emoji library's (obfuscated) emoji manager b.n.a.f_2: the process-wide emoji
// registry that Core.App.attachBaseContext fills (categories, code -> emoji map, replacer, pattern).
package b.n.a;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import b.n.a.a.b_2;
import b.n.a.a.c_2;

public final class f_2 {
    /** The one manager. */
    public static final f_2 a = new f_2();
    /** The replacer used when the provider is not one itself. */
    public static final o a_6 = new o() {
    };
    /** Orders codes longest first, so that a pattern of alternatives matches the longest emoji. */
    public static final Comparator<String> a_5 = (first, second) -> second.length() - first.length();

    /** The installed categories; null until installed. */
    public c_2[] a_8;
    /** Every emoji and variant by its text. */
    public final Map<String, b_2> a_9 = new HashMap<>();
    public o b;
    /** Finds any installed emoji in a text. */
    public Pattern a_7;

    private f_2() {
    }

    /** Throws when no emoji have been installed yet. */
    public void a() {
        if (a_8 == null) {
            throw new IllegalStateException("No emoji are installed: install the categories first.");
        }
    }
}
