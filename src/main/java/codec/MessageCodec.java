/*
 * encode writes the flag, the optional varint id, the optional route and the raw body into a
 * growing byte stream; decode walks the same fields with a running offset, checks every length
 * against the input, and wraps what it finds in a Message. A Message keeps the raw body bytes as
 * received, while its route and its parsed JSON body can be replaced through setRoute and setBody.
 */
package codec;

import com.appsflyer.newgame.pomelo.exception.PomeloException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Pomelo messages, the body of a data packet: a flag byte (message type << 1 | route compressed), the id as a
 * base-128 varint (request and response), the route (request, notify and push: a 2-byte code when compressed,
 * else a 1-byte length and the UTF-8 route), then the body.
 */
public class MessageCodec {
    /**
     * These values sit in bits 1 to 3 of the flag byte; encode and decode accept only 0 to 3.
     */
    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    /**
     * Only requests and responses carry the varint id; notify and push messages go straight to the
     * route.
     */
    private static boolean hasId(int type) {
        return type == TYPE_REQUEST || type == TYPE_RESPONSE;
    }

    private static boolean hasRoute(int type) {
        return type == TYPE_REQUEST || type == TYPE_NOTIFY || type == TYPE_PUSH;
    }

    public static byte[] encode(int id, int type, int compressRoute, String route, byte[] body)
            throws PomeloException {
        if (type < TYPE_REQUEST || type > TYPE_PUSH) {
            throw new PomeloException("unknown message type: " + type);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, a request (0) with a compressed route gives flag 1, and an uncompressed
        // push (3) gives 6.
        out.write((type << 1) | (compressRoute > 0 ? 1 : 0));
        if (hasId(type)) {
            int value = id;
            // Writes seven bits at a time, low group first, with the high bit set on every byte
            // but the last: 300 becomes 0xAC 0x02. The unsigned shift makes a negative id end
            // after five bytes.
            do {
                int b = value & 0x7f;
                value >>>= 7;
                out.write(value != 0 ? b | 0x80 : b);
            } while (value != 0);
        }
        if (hasRoute(type)) {
            if (compressRoute > 0) {
                int code;
                try {
                    // A compressed route is a numeric code sent as two big-endian bytes, so only
                    // the code's low 16 bits are written.
                    code = Integer.parseInt(route);
                } catch (NumberFormatException e) {
                    throw new PomeloException("route code is not a number: " + route);
                }
                out.write((code >> 8) & 0xff);
                out.write(code & 0xff);
            } else {
                // A null route is written as length 0, and the single length byte is why routes
                // over 255 UTF-8 bytes are refused.
                byte[] routeBytes = route == null ? new byte[0] : route.getBytes(StandardCharsets.UTF_8);
                if (routeBytes.length > 255) {
                    throw new PomeloException("route too long: " + route);
                }
                out.write(routeBytes.length);
                out.write(routeBytes, 0, routeBytes.length);
            }
        }
        // The body carries no length of its own, so decode takes everything after the route as the
        // body.
        if (body != null) {
            out.write(body, 0, body.length);
        }
        return out.toByteArray();
    }

    public static Message decode(byte[] data) throws PomeloException {
        if (data == null || data.length == 0) {
            throw new PomeloException("empty message");
        }
        int offset = 0;
        int flag = data[offset++] & 0xff;
        int compressRoute = flag & 1;
        // Three bits allow values up to 7, so types 4 to 7 are rejected here.
        int type = (flag >> 1) & 0x7;
        if (type > TYPE_PUSH) {
            throw new PomeloException("unknown message type: " + type);
        }
        int id = 0;
        if (hasId(type)) {
            int shift = 0;
            int b;
            // Mirrors encode's varint: each byte's low seven bits are shifted into place until a
            // byte without the high bit appears, so 0xAC 0x02 gives 44 + (2 << 7) = 300.
            do {
                if (offset >= data.length) {
                    throw new PomeloException("truncated message id");
                }
                b = data[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        String route = null;
        if (hasRoute(type)) {
            if (compressRoute > 0) {
                if (offset + 2 > data.length) {
                    throw new PomeloException("truncated route code");
                }
                // The code is kept as a decimal string, the same form encode parses, so bytes 0x01
                // 0x02 give "258".
                route = String.valueOf(((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
                offset += 2;
            } else {
                // -1 marks a missing length byte, so the single check below covers both that case
                // and a route that runs past the end.
                int length = offset < data.length ? data[offset++] & 0xff : -1;
                if (length < 0 || offset + length > data.length) {
                    throw new PomeloException("truncated route");
                }
                route = new String(data, offset, length, StandardCharsets.UTF_8);
                offset += length;
            }
        }
        // What remains is the body, possibly empty, copied so the Message does not share the input
        // array.
        byte[] body = new byte[data.length - offset];
        System.arraycopy(data, offset, body, 0, body.length);
        return new Message(id, type, compressRoute, route, body);
    }

    public static class Message {
        private final int id;
        private final int type;
        private final int compressRoute;
        private String route;
        private final byte[] body;
        private JSONObject data;

        public Message(int id, int type, int compressRoute, String route, byte[] body) {
            this.id = id;
            this.type = type;
            this.compressRoute = compressRoute;
            this.route = route;
            this.body = body;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getCompressRoute() {
            return compressRoute;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        /** The raw body bytes as received. */
        public byte[] getBody() {
            return body;
        }

        /** Sets the decoded body. */
        public void setBody(JSONObject data) {
            this.data = data;
        }

        /** The decoded body. */
        public JSONObject getData() {
            return data;
        }
    }
}
