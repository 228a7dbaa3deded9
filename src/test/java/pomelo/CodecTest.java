/*
 * Round-trips payloads through the protobuf codec and the Pomelo packet and message framing, with
 * no socket involved. One test encodes a JSON message under a proto schema and decodes it back.
 * The other nests a compressed-route request inside a data packet and unpacks it layer by layer.
 */
package pomelo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import codec.MessageCodec;
import codec.PacketCodec;
import proto.ProtoCodec;

/** What the clients apply once a handshake gives a route dictionary and protos (the emptied keys stop that). */
public class CodecTest {

    @Test
    public void protobufBodyRoundTrips() throws Exception {
        JSONObject protos = new JSONObject("{\"area.play\":{\"required uInt32 code\":1,\"optional string msg\":2,"
                + "\"message Item\":{\"required sInt32 id\":1,\"repeated string tags\":2},"
                + "\"repeated Item items\":3,\"repeated uInt32 nums\":4,\"optional double d\":5}}");
        ProtoCodec codec = new ProtoCodec();
        // The same schema serves for both outgoing and incoming messages.
        codec.init(protos, protos);
        String msg = "{\"code\":300,\"msg\":\"h\u00e9\",\"items\":[{\"id\":-5,\"tags\":[\"a\",\"b\"]},{\"id\":7}],"
                + "\"nums\":[1,200,70000],\"d\":1.5}";
        byte[] body = codec.encode("area.play", msg);
        // tag 1 varint 300 = 0x08 0xAC 0x02
        assertEquals(0x08, body[0]);
        // Both sides are re-serialized through JSONObject, so they are compared in the same
        // textual form.
        assertEquals(new JSONObject(msg).toString(), new JSONObject(codec.decode("area.play", body)).toString());
    }

    @Test
    public void compressedRouteRequestInADataPacket() throws Exception {
        // Packet type 4 carries a request with id 300, compressed route code 17 and the bytes of
        // the string {} as body.
        byte[] packet = PacketCodec.encode(4, MessageCodec.encode(300, MessageCodec.TYPE_REQUEST, 1, "17",
                PacketCodec.encodeString("{}")));
        // 4 bytes of packet header, 1 flag byte, 2 bytes for id 300 as a varint, 2 for the route
        // code and 2 for the body.
        assertEquals(4 + 1 + 2 + 2 + 2, packet.length);
        PacketCodec.PacketFrame frame = PacketCodec.decode(packet);
        assertEquals(4, frame.getType());
        MessageCodec.Message message = MessageCodec.decode(frame.getBody());
        assertEquals(300, message.getId());
        assertEquals(MessageCodec.TYPE_REQUEST, message.getType());
        assertEquals(1, message.getCompressRoute());
        assertEquals("17", message.getRoute());
        assertEquals("{}", PacketCodec.decodeString(message.getBody()));
    }
}
