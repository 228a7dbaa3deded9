package bytes;

/**
 * An immutable run of bytes: a binary WebSocket message.
 */
public final class ByteString {
    private final byte[] data;

    private ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString wrap(byte[] data) {
        // Copied on the way in and on the way out, so no holder of an array can change the
        // content; data must be non-null.
        return new ByteString(data.clone());
    }

    public byte[] getPayload() {
        return data.clone();
    }
}
