package n5;

import android.util.Base64;

/**
 * Base64 helper for the encrypted strings.
 */
public class h_2 {

    public static byte[] a(String value) {
        return a(value, Base64.DEFAULT);
    }

    public static byte[] a(String value, int flags) {
        return Base64.decode(value, flags);
    }

    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
