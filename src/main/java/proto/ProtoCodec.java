/*
 * Converts JSON message text to protobuf bytes and back, using the per-route protos given to init.
 * init normalises both proto sets, so each message holds its field entries plus __messages and
 * __tags. encode walks the keys of the JSON object, while decode walks the tags found in the
 * bytes. Nested message types are resolved by findMessage through a scope list: encodeValue and
 * decodeValue push the enclosing proto onto it before recursing and pop it after. Until init runs,
 * both sets are empty and every route throws PomeloException.
 */
package proto;

import com.appsflyer.newgame.pomelo.exception.PomeloException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protobuf bodies of the Pomelo routes the handshake gives protos for. A route's proto maps each field name to
 * {option, type, tag}, with its nested message types under "__messages" and its field names by tag under
 * "__tags"; the short form ("required uInt32 code": 1, "message Item": {...}) is read too.
 * Types: uInt32, int32, sInt32, uInt64, sInt64, bool (varint), float, double, string, and message types.
 */
public class ProtoCodec {
    private static final String MESSAGES = "__messages";
    private static final String TAGS = "__tags";

    /**
     * Empty until init, so encode and decode reject every route before then.
     */
    private JSONObject encodeProtos = new JSONObject();
    private JSONObject decodeProtos = new JSONObject();

    /**
     * @param encodeProtos protos of the routes this side sends
     * @param decodeProtos protos of the routes this side receives
     */
    public void init(JSONObject encodeProtos, JSONObject decodeProtos) {
        // encodeProtos is assigned before decodeProtos is normalised. If either normalise throws,
        // that field keeps its previous value and the error is only printed.
        try {
            this.encodeProtos = normalise(encodeProtos);
            this.decodeProtos = normalise(decodeProtos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public byte[] encode(String route, String msg) throws PomeloException, JSONException {
        // A route missing from the encode set throws; routes are not shared between the two sets.
        JSONObject proto = encodeProtos.optJSONObject(route);
        if (proto == null) {
            throw new PomeloException("no proto for route " + route);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The root protos sit at the bottom of the scope, so findMessage can fall back to a
        // top-level name.
        List<JSONObject> scope = new ArrayList<>();
        scope.add(encodeProtos);
        encodeMessage(out, proto, new JSONObject(msg), scope);
        return out.toByteArray();
    }

    public String decode(String route, byte[] data) throws PomeloException, JSONException {
        JSONObject proto = decodeProtos.optJSONObject(route);
        if (proto == null) {
            throw new PomeloException("no proto for route " + route);
        }
        List<JSONObject> scope = new ArrayList<>();
        scope.add(decodeProtos);
        ByteBuffer buffer = ByteBuffer.wrap(data == null ? new byte[0] : data);
        // Null data is read as empty, which decodes to "{}" for any known route.
        return decodeMessage(buffer, data == null ? 0 : data.length, proto, scope).toString();
    }

    // ---- protos ----

    private static JSONObject normalise(JSONObject protos) throws JSONException {
        JSONObject result = new JSONObject();
        // A null set normalises to an empty one.
        if (protos == null) {
            return result;
        }
        Iterator<String> keys = protos.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = protos.get(key);
            if (value instanceof JSONObject) {
                // A top-level "message Item" key is stored as "Item". Non-object values are
                // dropped.
                String name = key.startsWith("message ") ? key.substring(8).trim() : key;
                result.put(name, normaliseMessage((JSONObject) value));
            }
        }
        return result;
    }

    private static JSONObject normaliseMessage(JSONObject proto) throws JSONException {
        // A proto that already has __tags is taken as normalised and returned unchanged, so init
        // accepts either form.
        if (proto.has(TAGS)) {
            return proto;
        }
        JSONObject result = new JSONObject();
        JSONObject messages = new JSONObject();
        JSONObject tags = new JSONObject();
        Iterator<String> keys = proto.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // For example, "required uInt32 code": 1 becomes code = {option required, type uInt32,
            // tag 1} and __tags["1"] = "code". Keys with any other word count are ignored.
            String[] parts = key.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals("message")) {
                messages.put(parts[1], normaliseMessage(proto.getJSONObject(key)));
            } else if (parts.length == 3) {
                JSONObject field = new JSONObject();
                field.put("option", parts[0]);
                field.put("type", parts[1]);
                field.put("tag", proto.getInt(key));
                result.put(parts[2], field);
                tags.put(String.valueOf(proto.getInt(key)), parts[2]);
            }
        }
        result.put(MESSAGES, messages);
        result.put(TAGS, tags);
        return result;
    }

    private static JSONObject findMessage(String type, JSONObject proto, List<JSONObject> scope) {
        JSONObject messages = proto.optJSONObject(MESSAGES);
        if (messages != null && messages.has(type)) {
            return messages.optJSONObject(type);
        }
        // The lookup order is the current proto's own messages, then the enclosing protos from
        // innermost outward, then a route-level name.
        for (int i = scope.size() - 1; i >= 0; i--) {
            JSONObject outer = scope.get(i).optJSONObject(MESSAGES);
            if (outer != null && outer.has(type)) {
                return outer.optJSONObject(type);
            }
        }
        JSONObject root = scope.get(0);
        return root.has(type) ? root.optJSONObject(type) : null;
    }

    private static boolean isVarint(String type) {
        return type.equals("uInt32") || type.equals("int32") || type.equals("sInt32")
                || type.equals("uInt64") || type.equals("sInt64") || type.equals("bool");
    }

    private static boolean isSimple(String type) {
        return isVarint(type) || type.equals("float") || type.equals("double");
    }

    /**
     * Wire types: 0 is a varint, 1 is 8 bytes, 5 is 4 bytes, and 2 is length-prefixed (strings and
     * messages).
     */
    private static int wireType(String type) {
        if (isVarint(type)) return 0;
        if (type.equals("double")) return 1;
        if (type.equals("float")) return 5;
        return 2;
    }

    // ---- encoding ----

    private void encodeMessage(ByteArrayOutputStream out, JSONObject proto, JSONObject msg, List<JSONObject> scope)
            throws PomeloException, JSONException {
        Iterator<String> names = msg.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject field = proto.optJSONObject(name);
            // JSON keys with no field in the proto, or starting with "__", are silently left out
            // of the output.
            if (field == null || name.startsWith("__")) {
                continue;
            }
            String option = field.getString("option");
            String type = field.getString("type");
            int tag = field.getInt("tag");
            if (option.equals("repeated")) {
                JSONArray values = msg.getJSONArray(name);
                // An empty array writes nothing at all, not even the key.
                if (values.length() == 0) {
                    continue;
                }
                // Numeric and bool arrays are packed under one key of wire type 2. For example,
                // tag 3 with [1, 300] gives 1A 03 01 AC 02.
                if (isSimple(type)) {
                    ByteArrayOutputStream packed = new ByteArrayOutputStream();
                    for (int i = 0; i < values.length(); i++) {
                        encodeValue(packed, type, values.get(i), proto, scope);
                    }
                    writeVarint(out, ((long) tag << 3) | 2);
                    writeVarint(out, packed.size());
                    out.write(packed.toByteArray(), 0, packed.size());
                } else {
                    // Strings and messages repeat the key before each element instead of being
                    // packed.
                    for (int i = 0; i < values.length(); i++) {
                        writeVarint(out, ((long) tag << 3) | wireType(type));
                        encodeValue(out, type, values.get(i), proto, scope);
                    }
                }
            } else {
                writeVarint(out, ((long) tag << 3) | wireType(type));
                encodeValue(out, type, msg.get(name), proto, scope);
            }
        }
    }

    private void encodeValue(ByteArrayOutputStream out, String type, Object value, JSONObject proto,
                             List<JSONObject> scope) throws PomeloException, JSONException {
        switch (type) {
            case "uInt32":
            case "int32":
            case "uInt64":
                writeVarint(out, toLong(value));
                break;
            case "sInt32":
            case "sInt64": {
                long v = toLong(value);
                // Zigzag keeps small negatives short: -1 becomes 1, 1 becomes 2, -2 becomes 3.
                writeVarint(out, (v << 1) ^ (v >> 63));
                break;
            }
            case "bool":
                // Both a JSON true and the text "true" count as true; anything else writes 0.
                writeVarint(out, Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value)) ? 1 : 0);
                break;
            case "float": {
                // Fixed-width values are written little-endian, 4 bytes for float and 8 for
                // double.
                byte[] b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                        .putFloat((float) toDouble(value)).array();
                out.write(b, 0, 4);
                break;
            }
            case "double": {
                byte[] b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .putDouble(toDouble(value)).array();
                out.write(b, 0, 8);
                break;
            }
            case "string": {
                byte[] b = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
                writeVarint(out, b.length);
                out.write(b, 0, b.length);
                break;
            }
            default: {
                JSONObject message = findMessage(type, proto, scope);
                if (message == null) {
                    throw new PomeloException("unknown proto type " + type);
                }
                ByteArrayOutputStream inner = new ByteArrayOutputStream();
                // The current proto is pushed so the nested encode can find sibling types, and it
                // is popped right after.
                scope.add(proto);
                encodeMessage(inner, message, (JSONObject) value, scope);
                scope.remove(scope.size() - 1);
                // The inner bytes are encoded first because the length prefix is only known once
                // they are done.
                writeVarint(out, inner.size());
                out.write(inner.toByteArray(), 0, inner.size());
            }
        }
    }

    private static long toLong(Object value) {
        // Non-number values are parsed from their text; text that is not a number throws
        // NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    private static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Seven bits per byte, low group first, with the high bit set on all but the last. 300
        // gives AC 02 and 0 gives one 00 byte. A negative value shifts unsigned and takes ten
        // bytes.
        do {
            int b = (int) (value & 0x7f);
            value >>>= 7;
            out.write(value != 0 ? b | 0x80 : b);
        } while (value != 0);
    }

    // ---- decoding ----

    private JSONObject decodeMessage(ByteBuffer in, int end, JSONObject proto, List<JSONObject> scope)
            throws PomeloException, JSONException {
        JSONObject msg = new JSONObject();
        JSONObject tags = proto.optJSONObject(TAGS);
        // Reads fields until the position reaches end: the whole data for the top level, or the
        // length-prefixed limit for a nested message.
        while (in.position() < end) {
            long key = readVarint(in);
            // The low three bits of the key are the wire type; the rest is the tag.
            int tag = (int) (key >>> 3);
            String name = tags == null ? null : tags.optString(String.valueOf(tag), null);
            JSONObject field = name == null ? null : proto.optJSONObject(name);
            // An unknown tag throws rather than being skipped, so every tag in the data must be in
            // the proto.
            if (field == null) {
                throw new PomeloException("unknown tag " + tag);
            }
            String option = field.getString("option");
            String type = field.getString("type");
            if (option.equals("repeated")) {
                JSONArray values = msg.optJSONArray(name);
                if (values == null) {
                    values = new JSONArray();
                    msg.put(name, values);
                }
                // Repeated numeric fields are accepted both packed (wire type 2) and one value per
                // key.
                if (isSimple(type) && (key & 7) == 2) {
                    // The packed length counts bytes, so the loop stops at that offset whatever
                    // the value widths are.
                    int packedEnd = (int) readVarint(in) + in.position();
                    while (in.position() < packedEnd) {
                        values.put(decodeValue(in, type, proto, scope));
                    }
                } else {
                    values.put(decodeValue(in, type, proto, scope));
                }
            } else {
                // If a non-repeated field appears twice, the later value replaces the earlier one.
                msg.put(name, decodeValue(in, type, proto, scope));
            }
        }
        return msg;
    }

    private Object decodeValue(ByteBuffer in, String type, JSONObject proto, List<JSONObject> scope)
            throws PomeloException, JSONException {
        switch (type) {
            case "uInt32":
            case "int32":
            case "uInt64":
                // Returned as a long; a uInt64 above Long.MAX_VALUE comes back negative.
                return readVarint(in);
            case "sInt32":
            case "sInt64": {
                long v = readVarint(in);
                // Reverses zigzag: 1 becomes -1, 2 becomes 1, 3 becomes -2.
                return (v >>> 1) ^ -(v & 1);
            }
            case "bool":
                return readVarint(in) != 0;
            case "float":
                // A wrapped buffer starts big-endian, so the order is set before every fixed-width
                // read. Varint reads do not depend on it.
                return (double) in.order(ByteOrder.LITTLE_ENDIAN).getFloat();
            case "double":
                return in.order(ByteOrder.LITTLE_ENDIAN).getDouble();
            case "string": {
                // A length prefix, then that many UTF-8 bytes.
                byte[] b = new byte[(int) readVarint(in)];
                in.get(b);
                return new String(b, StandardCharsets.UTF_8);
            }
            default: {
                JSONObject message = findMessage(type, proto, scope);
                if (message == null) {
                    throw new PomeloException("unknown proto type " + type);
                }
                // The end of the nested message is computed before recursing, so the inner loop
                // stops at its own boundary.
                int end = (int) readVarint(in) + in.position();
                scope.add(proto);
                JSONObject value = decodeMessage(in, end, message, scope);
                scope.remove(scope.size() - 1);
                return value;
            }
        }
    }

    private static long readVarint(ByteBuffer in) throws PomeloException {
        long value = 0;
        int shift = 0;
        while (true) {
            // Running out of bytes in the middle of a varint throws PomeloException instead of
            // returning a partial value.
            if (!in.hasRemaining()) {
                throw new PomeloException("truncated protobuf");
            }
            int b = in.get() & 0xff;
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
            shift += 7;
        }
    }
}
