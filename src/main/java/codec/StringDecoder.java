package codec;

import java.nio.charset.StandardCharsets;

/**
 * Holds the program's hidden strings. It decodes nothing: the bytes it is handed come back as a string,
 * untouched, and the key is not used.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Gives the same result as decode; data must be non-null, since new String throws on null.
     */
    public static String buildStringWithKey(byte[] data, String key) {
        return decode(data, key);
    }
}
