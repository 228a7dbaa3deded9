package gameserver;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the game's server (not rebuilt): a WebSocket server on 127.0.0.1 that speaks Pomelo packets.
 * It answers a handshake (code 200 and the heartbeat interval in seconds) and each heartbeat, and answers each
 * request with a response built from that request: {"code":200,"route":<route>,"msg":<request body>}.
 * A test may push a message to every client or kick them.
 * Packet: type (1 handshake, 2 ack, 3 heartbeat, 4 data, 5 kick), 3-byte length, body.
 * Message: flag (type << 1 | route compressed), varint id (request/response), route (request/notify/push), body.
 */
public class GameServer extends WebSocketServer {
    private final int heartbeatSeconds;
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    private final List<Integer> packetTypes = new CopyOnWriteArrayList<>();
    private final List<String> routes = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    public GameServer(int port, int heartbeatSeconds) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.heartbeatSeconds = heartbeatSeconds;
        setReuseAddr(true);
    }

    /** Starts listening and waits until the port is bound. */
    public synchronized void startAndWait() throws InterruptedException {
        start();
        long end = System.currentTimeMillis() + 5000;
        while (!started && System.currentTimeMillis() < end) {
            wait(50);
        }
    }

    /** ws://127.0.0.1:port (the bound port). */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** Types of the packets received, in order. */
    public List<Integer> packetTypes() {
        return new ArrayList<>(packetTypes);
    }

    /** Routes of the requests and notifies received, in order. */
    public List<String> routes() {
        return new ArrayList<>(routes);
    }

    public int clientCount() {
        return clients.size();
    }

    public void push(String route, String json) {
        broadcastPacket(4, message(3, 0, route, json.getBytes(StandardCharsets.UTF_8)));
    }

    public void kick(String reason) {
        broadcastPacket(5, reason.getBytes(StandardCharsets.UTF_8));
    }

    private void broadcastPacket(int type, byte[] body) {
        for (WebSocket ws : clients) {
            ws.send(packet(type, body));
        }
    }

    @Override
    public synchronized void onStart() {
        started = true;
        notifyAll();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        clients.add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int offset = 0;
        while (offset + 4 <= data.length) {
            int type = data[offset] & 0xff;
            int length = ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
            byte[] body = new byte[Math.min(length, data.length - offset - 4)];
            System.arraycopy(data, offset + 4, body, 0, body.length);
            offset += 4 + length;
            packetTypes.add(type);
            switch (type) {
                case 1:
                    // Unlike a Pomelo server using route compression, this handshake sends no
                    // route dictionary.
                    conn.send(packet(1, ("{\"code\":200,\"sys\":{\"heartbeat\":" + heartbeatSeconds + "}}")
                            .getBytes(StandardCharsets.UTF_8)));
                    break;
                case 3:
                    conn.send(packet(3, new byte[0]));
                    break;
                case 4:
                    onData(conn, body);
                    break;
                default:
                    break;
            }
        }
    }

    private void onData(WebSocket conn, byte[] body) {
        int offset = 0;
        int flag = body[offset++] & 0xff;
        int type = (flag >> 1) & 7;
        int id = 0;
        if (type == 0) {
            int shift = 0;
            int b;
            do {
                b = body[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        String route;
        if ((flag & 1) != 0) {
            // A compressed route is recorded as its numeric code. A Pomelo server would map that
            // code back to a route name through its dictionary.
            route = String.valueOf(((body[offset] & 0xff) << 8) | (body[offset + 1] & 0xff));
            offset += 2;
        } else {
            int length = body[offset++] & 0xff;
            route = new String(body, offset, length, StandardCharsets.UTF_8);
            offset += length;
        }
        routes.add(route);
        String msg = new String(body, offset, body.length - offset, StandardCharsets.UTF_8).trim();
        if (type != 0) {
            return;
        }
        String answer = "{\"code\":200,\"route\":" + quote(route) + ",\"msg\":" + (msg.isEmpty() ? "null" : msg) + "}";
        conn.send(packet(4, message(2, id, null, answer.getBytes(StandardCharsets.UTF_8))));
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static byte[] message(int type, int id, String route, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type << 1);
        if (type == 2) {
            do {
                int b = id & 0x7f;
                id >>>= 7;
                out.write(id != 0 ? b | 0x80 : b);
            } while (id != 0);
        }
        if (route != null) {
            byte[] r = route.getBytes(StandardCharsets.UTF_8);
            out.write(r.length);
            out.write(r, 0, r.length);
        }
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] packet(int type, byte[] body) {
        byte[] p = new byte[4 + body.length];
        p[0] = (byte) type;
        p[1] = (byte) (body.length >> 16);
        p[2] = (byte) (body.length >> 8);
        p[3] = (byte) body.length;
        System.arraycopy(body, 0, p, 4, body.length);
        return p;
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
