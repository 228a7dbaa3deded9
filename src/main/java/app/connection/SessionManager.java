/*
 * Owns the app's single protocol client and a server-time value, and builds a fresh client in
 * start(). start() closes any earlier client and attaches the handshake, push and kick listeners.
 * It then sends the report requests, signals foreground to analytics and begins the handshake, so
 * the handlers are in place before the connection starts. RequestSender reads the client through
 * getClient(), so its sends are dropped until start() has run.
 */
package app.connection;

import analytics.Analytics;
import app.model.StringPair;
import app.util.DebugFlags;
import codec.StringDecoder;
import com.appsflyer.AttributionLog;
import events.EventBus;
import events.EventType;
import bytes.ByteString;
import app.protocol.HandshakeCallback;
import app.protocol.ProtocolClient;
import pomelo.client.KickListener;
import pomelo.client.MessageListener;
import service.ServiceManager;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class SessionManager {

    private static final String decodedValue = StringDecoder.decode(new byte[]{},
            "");

    private static SessionManager instance;
    private ProtocolClient client;
    /**
     * Zero or a negative value means no server time is known, and getServerTime then falls back to
     * the device clock.
     */
    private long serverTimeMillis = 0;

    public static SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    /**
     * For example, with serverTimeMillis at 0 this returns System.currentTimeMillis().
     */
    public long getServerTime() {
        if (serverTimeMillis > 0)
            return serverTimeMillis;
        return System.currentTimeMillis();
    }

    public ProtocolClient getClient() {
        return client;
    }

    public void stop() {
        RequestSender.getInstance().flush();
    }

    public void start() {
        // Closing the old client first means a second call to start() replaces the connection
        // instead of leaving two open.
        if (client != null) {
            client.close();
            client = null;
        }
        client = new ProtocolClient();
        client.setDebugEnabled(DebugFlags.isDebugEnabled());
        client.setHandshakeListener(new HandshakeCallback() {
            @Override
            public void onHandshake(ProtocolClient c, JSONObject response) {
                // Decoded results are not used.
                StringDecoder.decode(new byte[]{},
                        "");
                StringDecoder.decode(new byte[]{},
                        "");
                Analytics.getInstance().onSessionEnd();
                // EVENT_CONNECTED with READY is posted only from the handshake callback, after
                // onSessionEnd has been called.
                EventBus.getDefault().post(EventType.EVENT_CONNECTED, ServiceManager.Status.READY);
            }
        });
        client.setPushListener(new MessageListener() {
            @Override
            public void onMessage(String message) {
                try {
                    // Only name is set to the pushed text; value is left unset.
                    StringPair strPair = new StringPair();
                    strPair.name = message;
                    EventBus.getDefault().post(EventType.EVENT_MESSAGE, strPair);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        client.setKickListener(new KickListener() {
            @Override
            public void onKick() {
                try {
                    // Failures while logging the kick are ignored.
                    AttributionLog.logMessage(StringDecoder.decode(new byte[]{},
                            ""));
                } catch (Exception e) {
                }
            }
        });
        // These run on the new client after the listeners are set and before startHandshake is
        // called.
        RequestSender.getInstance().sendAllReports();
        Analytics.getInstance().onForeground();
        client.startHandshake();
    }

    /**
     * Despite the name, the string is passed to the client's onError handler; nothing happens when
     * there is no client.
     */
    public void sendMessage(String s) {
        if (client != null) {
            client.onError(s);
        }
    }

    public void sendBytes(ByteString tracker) {
        if (client != null) {
            // The tracker's payload bytes are wrapped without copying and fed to the client as
            // incoming data.
            client.onData(ByteBuffer.wrap(tracker.getPayload()));
        }
    }

    public void sendWithCode(int id, String message) {
        if (client != null) {
            // Forwards the id and message to the client's request-error handler.
            client.onRequestError(id, message);
        }
    }
}
