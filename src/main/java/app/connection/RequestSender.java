/*
 * Sends requests over the protocol client that SessionManager holds, and turns each response into
 * a StringPair holding the response text and the route name. One path posts that pair on the
 * default event bus. The other path hands the pair to a callback the caller supplies. Both public
 * send paths first check that SessionManager has a client, so a send made before start() creates
 * one is dropped. The instance comes from a static singleton that is created lazily.
 */
package app.connection;

import app.model.RequestPayload;
import app.model.StringPair;
import codec.StringDecoder;
import com.appsflyer.JsonHelper;
import events.EventBus;
import events.EventListener;
import events.EventType;
import network.NetworkMonitor;
import app.protocol.ResultCallback;
import codec.MessageCodec.Message;
import pomelo.client.ResponseCallback;

public class RequestSender implements EventListener {

    private static final String decodedValue = StringDecoder.decode(new byte[]{},
            "");

    /**
     * Built on the first getInstance call; every later call returns the same object.
     */
    private static RequestSender instance;
    public static RequestSender getInstance() {
        if (instance == null) instance = new RequestSender();
        return instance;
    }

    @Override
    public void onEvent(EventType evt, Object data) {
    }

    public RequestSender() {
    }

    public void flush() {
    }

    /**
     * The only readiness test is a non-null client; whether the connection is up is not checked
     * here.
     */
    private boolean isReady() {
        return (SessionManager.getInstance().getClient() != null);
    }

    private void sendRequest(String routeName, ResponseCallback callback) {
        if (!isReady())
            return;
        SessionManager.getInstance().getClient().request(routeName, "{}", callback);
    }

    /**
     * Callers must check isReady first, because this method calls getClient() directly and a null
     * client would throw here.
     */
    private void sendAndDispatch(String routeName) {
        SessionManager.getInstance().getClient().request(routeName, "{}", new ResponseCallback() {
            @Override
            public void onResponse(Message rstData) {
                // A null message or a message with null data is dropped silently, so no event is
                // posted for it.
                try {
                    if (rstData == null)
                        return;
                    if (rstData.getData() == null)
                        return;
                    String jsonResult = rstData.getData().toString();
                    // The response JSON text goes in name and the route goes in value, and
                    // listeners must read the fields that way round.
                    StringPair strPair = new StringPair();
                    strPair.name = jsonResult;
                    strPair.value = routeName;
                    // The same pair object is posted twice, first as a result event and then as a
                    // raw-result event.
                    EventBus.getDefault().post(EventType.EVENT_RESULT, strPair);
                    EventBus.getDefault().post(EventType.EVENT_RAW_RESULT, strPair);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One readiness check covers all four requests; each is sent with an empty JSON object body,
     * and its reply is dispatched through events.
     */
    public void sendAllReports() {
        if (!isReady())
            return;
        sendAndDispatch(StringDecoder.decode(new byte[]{},
                ""));
        sendAndDispatch(StringDecoder.decode(new byte[]{},
                ""));
        sendAndDispatch(StringDecoder.decode(new byte[]{},
                ""));
        sendAndDispatch(StringDecoder.decode(new byte[]{},
                ""));
    }

    /**
     * Returns false when there is no client, or when writeSync is true and NetworkMonitor reports
     * no connection; otherwise it returns the result of client.request. The payload is serialized
     * by JsonHelper, and the callback runs only for a response with non-null data.
     */
    public boolean sendWithCallback(String routeName, RequestPayload payload, ResultCallback callback, boolean writeSync) {
        if (!isReady())
            return false;
        if (writeSync) {
            NetworkMonitor netMon = NetworkMonitor.getInstance();
            if (!netMon.isConnected()) {
                StringDecoder.decode(new byte[]{},
                        "");
                return false;
            }
        }
        return SessionManager.getInstance().getClient().request(routeName, JsonHelper.getInstance().toJson(payload), new ResponseCallback() {
            @Override
            public void onResponse(Message rstData) {
                try {
                    if (rstData == null)
                        return;
                    if (rstData.getData() == null)
                        return;
                    String jsonResult = rstData.getData().toString();
                    StringPair strPair = new StringPair();
                    strPair.name = jsonResult;
                    strPair.value = routeName;
                    // A null callback is allowed, and the result is then discarded.
                    if (callback != null)
                        callback.onResult(strPair);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * writeSync defaults to true, so this overload also refuses to send while the network is down.
     */
    public boolean sendWithCallback(String routeName, RequestPayload payload, ResultCallback callback) {
        return sendWithCallback(routeName, payload, callback, true);
    }
    


}
