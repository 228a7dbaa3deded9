// Stand-in for the minified AEAD key scheme SecureStorage names (b.c_2.b); SecureStorage only reads the constant
// and builds its keyset from b.e_2.b_3.b(), so the stand-in carries nothing.
package b;

public final class c_2 {
    public static final c_2 b = new c_2();

    private c_2() {
    }
}
