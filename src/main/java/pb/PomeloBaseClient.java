/*
 * Wraps a Java-WebSocket client for one URL and turns its callbacks into the four abstract
 * methods. Binary frames are copied into a fresh buffer before the subclass sees them, and text
 * frames are dropped. connect, close and send act on the one socket built in the constructor.
 */
package pb;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The WebSocket under a Pomelo client (Java-WebSocket): binary frames in and out, its open, close and error
 * events handed to the subclass.
 */
public abstract class PomeloBaseClient {
    private final WebSocketClient socket;

    public PomeloBaseClient(String url) {
        // The socket is built for the URL here, but it opens only when connect is called.
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                PomeloBaseClient.this.onOpen();
            }

            @Override
            public void onMessage(String message) {
                // Pomelo packets come in binary frames only.
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The bytes are copied out, so the subclass gets its own buffer at position 0 with
                // nothing tied to the socket's buffer.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                PomeloBaseClient.this.onMessage(ByteBuffer.wrap(data));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // The remote flag is dropped; subclasses cannot tell which side closed.
                PomeloBaseClient.this.onClose(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                // String.valueOf turns a null exception message into the text "null", so onError
                // never receives null.
                PomeloBaseClient.this.onError(String.valueOf(ex.getMessage()));
            }
        };
    }

    /**
     * Java-WebSocket's connect returns without waiting; onOpen arrives later on the socket's own
     * thread.
     */
    public void connect() {
        socket.connect();
    }

    public void close() {
        socket.close();
    }

    public void send(byte[] data) {
        // Sent as a single binary frame.
        socket.send(data);
    }

    public abstract void onOpen();

    public abstract void onMessage(ByteBuffer buffer);

    public abstract void onClose(int code, String reason);

    public abstract void onError(String message);
}
