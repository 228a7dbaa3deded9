/*
 * Wraps one Java-WebSocket client so its events reach whichever ResponseListener is set at that
 * moment. Each client callback forwards to the listener with this connection as the source: open,
 * binary message, closing, close and error. Text frames are dropped. connect starts the handshake,
 * and send and sendMessage write only while the socket is open. They return false otherwise, so
 * callers must check the result.
 */
package socket;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import bytes.ByteString;
import net.Request;
import net.Response;
import net.ResponseListener;

/**
 * A WebSocket connection to one endpoint (Java-WebSocket), its events handed to its current listener.
 */
public class SocketConnection implements Request {
    /**
     * A random UUID made once per connection lets listeners tell connections apart.
     */
    private final String id = UUID.randomUUID().toString();
    private final WebSocketClient socket;
    /**
     * Volatile so a listener swapped through setListener is seen by the client's own thread when
     * it runs the callbacks.
     */
    private volatile ResponseListener listener;

    public SocketConnection(String url, ResponseListener listener) {
        this.listener = listener;
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                SocketConnection.this.listener.onOpened(SocketConnection.this, new Response());
            }

            @Override
            public void onMessage(String message) {
                // Pomelo packets come in binary frames only.
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies exactly the remaining bytes. get advances the buffer's position past
                // them.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                SocketConnection.this.listener.onMessage(SocketConnection.this, ByteString.wrap(data));
            }

            @Override
            public void onClosing(int code, String reason, boolean remote) {
                SocketConnection.this.listener.onClosing(SocketConnection.this, code, reason);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Every close, including a normal one and one the client starts, reaches the
                // listener as onConnectionError with the close code and reason.
                SocketConnection.this.listener.onConnectionError(SocketConnection.this, code, reason);
            }

            @Override
            public void onError(Exception ex) {
                // Errors reach onFailure with no response, as null.
                SocketConnection.this.listener.onFailure(SocketConnection.this, ex, null);
            }
        };
    }

    public void connect() {
        // Java-WebSocket connects on its own thread; the method returns at once and onOpen comes
        // later.
        socket.connect();
    }

    public String getId() {
        return id;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public boolean send(String text) {
        // Checked before sending, so a frame sent before open or after close is refused and
        // reported as false.
        if (!socket.isOpen()) {
            return false;
        }
        socket.send(text);
        return true;
    }

    public boolean sendMessage(ByteString bytes) {
        if (!socket.isOpen()) {
            return false;
        }
        socket.send(bytes.getPayload());
        return true;
    }

    public void close() {
        socket.close();
    }
}
