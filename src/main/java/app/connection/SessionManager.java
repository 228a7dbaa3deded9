package app.connection;

import analytics.Analytics;
import app.model.StringPair;
import app.util.DebugFlags;
import callback.MessageCallback;
import callback.ReadyCallback;
import codec.StringDecoder;
import com.appsflyer.n_2;
import events.EventBus;
import events.EventType;
import proto.FallbackTracker;
import realtime.ConnectCallback;
import realtime.RealtimeClient;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class SessionManager {

    private static final String decodedValue = StringDecoder.decode(new byte[]{},
            "");

    private static SessionManager instance;
    private RealtimeClient client;
    private long serverTimeMillis = 0;

    public static SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public long getServerTime() {
        if (serverTimeMillis > 0)
            return serverTimeMillis;
        return System.currentTimeMillis();
    }

    public RealtimeClient getClient() {
        return client;
    }

    public void stop() {
        RequestSender.getInstance().flush();
    }

    public void start() {
        if (client != null) {
            client.close();
            client = null;
        }
        client = new RealtimeClient();
        client.setDebug(DebugFlags.isDebugEnabled());
        client.setConnectCallback(new ConnectCallback() {
            @Override
            public void onConnect(RealtimeClient c, JSONObject response) {
                // Decoded results are not used.
                StringDecoder.decode(new byte[]{},
                        "");
                StringDecoder.decode(new byte[]{},
                        "");
                Analytics.getInstance().reportSession();
                EventBus.getDefault().post(EventType.EVENT_CONNECTED, null);
            }
        });
        client.setMessageCallback(new MessageCallback() {
            @Override
            public void onMessage(String message) {
                try {
                    StringPair strPair = new StringPair();
                    strPair.name = message;
                    EventBus.getDefault().post(EventType.EVENT_MESSAGE, strPair);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        client.setReadyCallback(new ReadyCallback() {
            @Override
            public void onReady() {
                try {
                    n_2.a(StringDecoder.decode(new byte[]{},
                            ""));
                } catch (Exception e) {
                }
            }
        });
        RequestSender.getInstance().sendAllReports();
        Analytics.getInstance().startSession();
        client.connect();
    }

    public void sendMessage(String s) {
        if (client != null) {
            client.send(s);
        }
    }

    public void sendBytes(FallbackTracker tracker) {
        if (client != null) {
            client.send(ByteBuffer.wrap(tracker.getPayload()));
        }
    }

    public void sendWithCode(int id, String message) {
        if (client != null) {
            client.sendWithCode(id, message);
        }
    }
}
