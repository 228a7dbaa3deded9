/*
 * encode puts the four-byte header in front of a body and decode reads it back, while the string
 * helpers turn bodies into UTF-8 and back.
 */
package codec;

import java.nio.charset.StandardCharsets;

/**
 * Pomelo packets: a 1-byte type (1 handshake, 2 handshake ack, 3 heartbeat, 4 data, 5 kick), a 3-byte
 * big-endian body length, then the body.
 */
public class PacketCodec {
    public static final int HEADER_LENGTH = 4;

    public static byte[] encode(int type, byte[] body) {
        int length = body == null ? 0 : body.length;
        byte[] packet = new byte[HEADER_LENGTH + length];
        packet[0] = (byte) (type & 0xff);
        // Only the length's low 24 bits fit in the header, so a 300-byte body gives 0x00 0x01
        // 0x2C.
        packet[1] = (byte) ((length >> 16) & 0xff);
        packet[2] = (byte) ((length >> 8) & 0xff);
        packet[3] = (byte) (length & 0xff);
        if (length > 0) {
            System.arraycopy(body, 0, packet, HEADER_LENGTH, length);
        }
        return packet;
    }

    public static PacketFrame decode(byte[] data) {
        // The input must hold at least the four header bytes, or the indexing here throws.
        int type = data[0] & 0xff;
        int length = ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        // The declared length is clamped to the bytes actually present, so a header claiming 10
        // with 6 body bytes yields 6; bytes past the declared length are dropped.
        length = Math.min(length, data.length - HEADER_LENGTH);
        byte[] body = new byte[Math.max(length, 0)];
        System.arraycopy(data, HEADER_LENGTH, body, 0, body.length);
        return new PacketFrame(type, body);
    }

    public static byte[] encodeString(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A null body reads as the empty string.
     */
    public static String decodeString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    public static class PacketFrame {
        private final int type;
        private final byte[] body;

        public PacketFrame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
