package app.scheduler;

import androidx.annotation.Nullable;

import bytes.ByteString;
import net.Request;
import net.Response;
import net.ResponseListener;
import socket.SocketConnection;

/**
 * Opens a connection to the first reachable endpoint: tries them in order, hands the first that opens to the
 * listener, and reports a failure when none does.
 */
public class CallStats {
    private static CallStats instance;

    public interface Listener {
        void onSuccess(SocketConnection connection, Response response);

        void onFailure();
    }

    public static synchronized CallStats getInstance() {
        if (instance == null) {
            instance = new CallStats();
        }
        return instance;
    }

    /**
     * An empty endpoints array reports onFailure at once, and nothing is opened.
     */
    public void start(String[] endpoints, Listener listener) {
        attempt(endpoints, 0, listener);
    }

    /**
     * Endpoints are tried one at a time, in array order, and the next is tried only after this one
     * fails; onFailure fires once they are all used up.
     */
    private void attempt(final String[] endpoints, final int index, final Listener listener) {
        if (index >= endpoints.length) {
            listener.onFailure();
            return;
        }
        SocketConnection connection;
        try {
            connection = new SocketConnection(endpoints[index], null);
        } catch (IllegalArgumentException e) {
            // An endpoint string the constructor rejects skips straight to the next one, on the
            // calling thread, with no connection made.
            attempt(endpoints, index + 1, listener);
            return;
        }
        connection.setListener(new ResponseListener() {
            // One connection may report several of open, error and failure. Only the first counts,
            // so the next endpoint is tried at most once per connection, and success never follows
            // a failure.
            private boolean settled;

            // Synchronized so that even when two callbacks race, exactly one of them sees first as
            // true.
            private synchronized boolean settle() {
                boolean first = !settled;
                settled = true;
                return first;
            }

            @Override
            public void onOpened(Request request, Response response) {
                if (settle()) {
                    listener.onSuccess((SocketConnection) request, response);
                }
            }

            @Override
            public void onMessage(Request request, ByteString bytes) {
                // the server speaks only after the winner's handshake, under its own listener
            }

            @Override
            public void onClosing(Request request, int code, String reason) {
                // the close that follows moves on to the next endpoint
            }

            @Override
            public void onConnectionError(Request request, int code, String reason) {
                if (settle()) {
                    attempt(endpoints, index + 1, listener);
                }
            }

            @Override
            public void onFailure(Request request, Throwable reason, @Nullable Response response) {
                if (settle()) {
                    attempt(endpoints, index + 1, listener);
                }
            }
        });
        connection.connect();
    }
}
