// Stand-in for the emoji library's (obfuscated) null-check helper b.g.c.a.a_2.
package b.g.c.a;

public final class a_2 {
    private a_2() {
    }

    /** Returns the reference, or throws a NullPointerException with the message when it is null. */
    public static <T> T a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
