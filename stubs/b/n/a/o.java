// Stand-in for the emoji library's (obfuscated) replacer type b.n.a.o. A provider may implement
// it to turn emoji in text into images; the emoji here are drawn by the installed font, so the
// text needs no replacing and the type declares nothing.
package b.n.a;

public interface o {
}
