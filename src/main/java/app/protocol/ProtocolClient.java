/*
 * Runs the client side of a framed socket protocol. startHandshake sends a type-1 packet, and
 * onData decodes each received buffer into a PacketFrame and dispatches it by type. An accepted
 * handshake response sets the heartbeat period and the route and payload dictionaries, starts the
 * heartbeat loop on the main looper, sends a type-2 packet and calls the handshake listener.
 * request numbers each call, registers its route and callback, and sends a type-4 packet.
 * handleResponse matches replies by id and routes pushes to addRouteCallback handlers, while close
 * stops the heartbeat and drops listeners and callbacks.
 */
package app.protocol;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import pomelo.client.CloseListener;
import pomelo.client.ErrorListener;
import pomelo.client.Handshake;
import pomelo.client.KickListener;
import pomelo.client.MessageListener;
import pomelo.client.ResponseCallback;

import com.appsflyer.newgame.pomelo.exception.PomeloException;

import app.reconnect.ConnectionHandler;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import codec.MessageCodec;
import codec.PacketCodec;

import codec.StringDecoder;

import proto.ProtoCodec;

public class ProtocolClient {
    /**
     * Shared by all instances and set in the static block; handleHandshakeResponse reads the
     * response code under this key.
     */
    public static String routeKeyPrefix = "";
    private final String logTag = StringDecoder.decode(new byte[]{}, "");
    /**
     * Holds the server heartbeat value times 1000, or 15000 by default, and is used directly as
     * the postDelayed delay in milliseconds. A value of 0 ends the loop and makes handleHeartbeat
     * ignore heartbeat packets.
     */
    private long heartbeatSeconds = 0;
    /**
     * Twice heartbeatSeconds: a server value of 10 gives 20000 here against 10000 ms sends. When
     * positive, each received packet moves nextHeartbeatTime this far ahead.
     */
    private long heartbeatIntervalMs = 0;
    private long nextHeartbeatTime = 0;
    /**
     * Created only by startHandshake, so that call must come before the handshake response;
     * otherwise applyHandshakeData skips init and buildPacket has no codec for routes in
     * serverDictionary.
     */
    private ProtoCodec dictionaryCompressor;
    /**
     * Request id to route, read by decodeMessage to give each reply the route of its request; the
     * entry is removed once that reply is handled.
     */
    private Map<Integer, String> routeById = Collections.synchronizedMap(new HashMap<>());
    /**
     * Request id to the callback given to request; each entry is removed after its reply, so a
     * callback fires at most once.
     */
    private Map<Integer, ResponseCallback> callbackById = Collections.synchronizedMap(new HashMap<>());
    /**
     * Route to push handler, filled by addRouteCallback and consulted only for push messages.
     */
    private Map<String, ResponseCallback> callbackByRoute = new HashMap<>();
    /**
     * Pre-incremented in request, so the first id is 1; buildPacket treats any id above 0 as a
     * request and any other as a notify.
     */
    private int requestId = 0;
    private boolean debugEnabled = false;
    private ErrorListener errorListener;
    private KickListener kickListener;
    private CloseListener requestErrorListener;
    private MessageListener pushListener;
    private HandshakeCallback handshakeListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            ProtocolClient.this.scheduleHeartbeat();
        }
    };
    private boolean closed = false;
    private JSONObject routeDictionary;
    private JSONObject reverseRouteDictionary;
    private JSONObject clientDictionary;
    private JSONObject serverDictionary;
    private JSONObject sysConfig;
    private int dictionaryVersion;
    private boolean handshakeDone;

    /**
     * Every outgoing packet goes through the ConnectionHandler singleton; only request paths
     * return its result, the other callers ignore it.
     */
    private boolean send(byte[] data) {
        return ConnectionHandler.getInstance().sendBytes(data);
    }

    /**
     * Sends a bodyless type-3 packet, then removes any pending task before posting the next, so
     * only one stays queued. With heartbeatSeconds at 0 this send is the last one. An exception
     * skips the re-post and thereby also ends the loop.
     */
    private void scheduleHeartbeat() {
        try {

            StringDecoder.decode(new byte[]{}, "");
            StringDecoder.decode(new byte[]{}, "");
            byte[] buffer = PacketCodec.encode(3, null);
            send(buffer);
            mainHandler.removeCallbacks(heartbeatTask);
            if (heartbeatSeconds > 0) {
                mainHandler.postDelayed(heartbeatTask, heartbeatSeconds);
            }
        } catch (Exception e) {
        }
    }

    public void resetHandshake() {
        this.handshakeDone = false;
    }

    public boolean isHandshakeDone() {
        return handshakeDone;
    }


    public ErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * Clears listeners and both callback maps, so replies arriving later find no callback;
     * routeById and the dictionaries are left as they are.
     */
    public void close() {
        closed = true;
        mainHandler.removeCallbacks(heartbeatTask);
        this.handshakeListener = null;
        this.errorListener = null;
        this.requestErrorListener = null;
        this.kickListener = null;
        this.pushListener = null;
        this.callbackById.clear();
        this.callbackByRoute.clear();
    }

    /**
     * Builds the handshake JSON, encodes it to bytes and sends it as a type-1 packet. On failure
     * the trace is printed and nothing is sent, and the caller gets no result either way.
     */
    public void startHandshake() {
        StringDecoder.decode(new byte[]{}, "");
        if (dictionaryCompressor == null) dictionaryCompressor = new ProtoCodec();
        try {
            String handshake = Handshake.buildHandshake().toString();
            byte[] contents = PacketCodec.encodeString(handshake);
            byte[] buffer = PacketCodec.encode(1, contents);
            send(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HandshakeCallback getHandshakeListener() {
        return handshakeListener;
    }

    /**
     * Encodes one message, where an id above 0 makes it a request and any other id a notify. The
     * body goes through the dictionary codec when serverDictionary lists the route, otherwise as
     * plain string bytes. A route listed in routeDictionary is replaced by its code and flagged,
     * so with a.b mapped to 7, route a.b is sent as 7 with flag 1.
     */
    private byte[] buildPacket(int msgId, String route, String msg)
            throws PomeloException, JSONException {
        boolean isReq = msgId > 0;
        int type = isReq ? MessageCodec.TYPE_REQUEST : MessageCodec.TYPE_NOTIFY;

        byte[] contents = null;
        if (serverDictionary != null && serverDictionary.has(route)) {
            contents = dictionaryCompressor.encode(route, msg);
        } else {
            contents = PacketCodec.encodeString(msg);
        }

        boolean compressRoute = routeDictionary != null && routeDictionary.has(route);
        if (compressRoute) {
            route = routeDictionary.get(route).toString();
        }
        return MessageCodec.encode(msgId, type, compressRoute ? 1 : 0, route, contents);
    }

    /**
     * Ignored while heartbeats are off. Otherwise it refreshes the deadline and hands the body,
     * decoded as a string, to the push listener; decode failures are printed and dropped.
     */
    private void handleHeartbeat(PacketCodec.PacketFrame frame) throws InterruptedException {
        if (heartbeatSeconds == 0) {
            return;
        }

        nextHeartbeatTime = new Date().getTime() + heartbeatIntervalMs;
        try {
            byte[] contents = frame.getBody();
            String str = PacketCodec.decodeString(contents);
            StringDecoder.decode(new byte[]{}, "");
            StringDecoder.decode(new byte[]{}, "");
            if (pushListener != null) {
                pushListener.onMessage(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the response as JSON and reads its code under routeKeyPrefix. A missing code, the
     * old-client code or the server-error code ends here with handshakeDone still false.
     * Dictionaries and heartbeat are applied before the type-2 packet and the flag, so the
     * listener can already send requests that use them.
     */
    private void handleHandshakeResponse(PacketCodec.PacketFrame frame) throws JSONException, InterruptedException {
        StringDecoder.decode(new byte[]{}, "");

        byte[] contents = frame.getBody();
        String jsonStr = PacketCodec.decodeString(contents);
        JSONObject handshakeBuffer = new JSONObject(jsonStr);
        //收到握手响应
        debugLog(StringDecoder.decode(new byte[]{}, "") + jsonStr);
        if (handshakeBuffer.isNull(routeKeyPrefix)) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        int routeId = handshakeBuffer.getInt(routeKeyPrefix);
        if (Handshake.CODE_OLD_CLIENT == routeId) {
            StringDecoder.decode(new byte[]{}, "");
            return;
        }
        if (Handshake.CODE_SERVER_ERROR == routeId) {
            StringDecoder.decode(new byte[]{}, "");
            return;
        }
        applyHandshake(handshakeBuffer);
        send(PacketCodec.encode(2, null));
        handshakeDone = true;
        if (handshakeListener != null && !closed) {
            handshakeListener.onHandshake(this, handshakeBuffer);
        }
    }

    /**
     * ByteBuffer.array() returns the whole backing array regardless of position and limit, so the
     * frame is decoded from all of it, and a buffer without an accessible array throws. Unknown
     * types are ignored, and the kick path is the only handler not wrapped in a catch.
     */
    public void onData(ByteBuffer data) {
        byte[] msgData = data.array();
        PacketCodec.PacketFrame frame = PacketCodec.decode(msgData);
        int type = frame.getType();
        switch (type) {
            case 1:
                try {
                    handleHandshakeResponse(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    handleHeartbeat(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    handleResponse(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                handleKick(frame);
                break;
        }

        if (heartbeatIntervalMs > 0) {
            nextHeartbeatTime = new Date().getTime() + heartbeatIntervalMs;
        }
    }

    /**
     * Restores a compressed route from reverseRouteDictionary. JSONObject.isNull is also true for
     * an absent key, so an unknown code returns an empty object without decoding the body. The
     * body is then decoded with the dictionary codec when clientDictionary lists the route,
     * otherwise parsed as a JSON string, which throws on non-JSON text.
     */
    private JSONObject decodePayload(MessageCodec.Message message)
            throws PomeloException, JSONException {
        String route = message.getRoute();
        if (message.getCompressRoute() > 0) {
            // 从容器中获取串
            if (reverseRouteDictionary.isNull(route)) {
                return new JSONObject();
            } else if (reverseRouteDictionary.has(route)) {
                route = reverseRouteDictionary.getString(route);
            } else {
                route = null;
            }
            message.setRoute(route);
        }
        if (clientDictionary != null && clientDictionary.has(route)) {
            String str = dictionaryCompressor.decode(route, message.getBody());
            JSONObject jsonObject = new JSONObject(str);
            return jsonObject;
        }
        String str = PacketCodec.decodeString(message.getBody());
        JSONObject codeRetObj = new JSONObject(str);
        return codeRetObj;
    }

    public void onRequestError(int code, String detail) {
        StringDecoder.decode(new byte[]{}, "");
        if (requestErrorListener != null) {
            requestErrorListener.onClose(code, detail);
        }
    }

    public void onError(String info) {
        StringDecoder.decode(new byte[]{}, "");
        if (errorListener != null) {
            errorListener.onError(info);
        }
    }

    private void handleKick(PacketCodec.PacketFrame frame) {
        System.out.println(StringDecoder.decode(new byte[]{}, ""));
        if (kickListener != null) {
            kickListener.onKick();
        }
    }


    /**
     * Returns whether encoding and send succeeded. The id, route and callback are registered
     * first, so if encoding throws, false is returned while those entries remain registered.
     */
    public boolean request(String route, String msg, ResponseCallback callback) {
        debugLog(StringDecoder.decode(new byte[]{}, "") + route + StringDecoder.decode(new byte[]{}, "") + msg);

        boolean ret = false;
        try {
            int id = ++requestId;
            // the response comes on the socket's thread: register before sending
            routeById.put(id, route);
            callbackById.put(id, callback);
            ret = requestEncoded(id, route, msg);

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads heartbeat settings from a nested object: a value of 10 gives 10000 ms sends and a
     * 20000 ms interval, and a null value inside the object turns heartbeats off. A missing object
     * selects 15000 for both. scheduleHeartbeat then sends the first heartbeat at once, which
     * starts the loop.
     */
    private void applyHandshake(JSONObject data) throws JSONException {
        if (!data.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            JSONObject obj = data.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            if (!obj.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                heartbeatSeconds = obj.getLong(StringDecoder.decode(new byte[]{}, "")) * 1000;
                heartbeatIntervalMs = heartbeatSeconds * 2;
            } else {
                heartbeatIntervalMs = 0;
                heartbeatSeconds = 0;
            }
        } else {
            heartbeatIntervalMs = 15 * 1000;
            heartbeatSeconds = 15 * 1000;
        }

        applyHandshakeData(data);
        scheduleHeartbeat();
    }

    /**
     * Keeps one callback per route, so a later call for the same route replaces the earlier one;
     * these callbacks receive push messages only.
     */
    public void addRouteCallback(String route, ResponseCallback callback) {
        try {
            callbackByRoute.put(route, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Sends with a caller-chosen id and registers nothing, so a reply reaches a callback only if
     * callbackById already holds that id, as request arranges.
     */
    public boolean requestEncoded(int id, String route, String msg)
            throws PomeloException, JSONException, InterruptedException {
        byte[] packet = buildPacket(id, route, msg);
        byte[] fulldata = PacketCodec.encode(4, packet);
        return send(fulldata);
    }


    /**
     * Looks up the request callback by id and removes both id entries afterwards whether or not
     * one was found. A reply without a callback is logged unless it is a push, and pushes then go
     * to the route callbacks.
     */
    private void handleResponse(PacketCodec.PacketFrame frame) throws PomeloException, JSONException {

        byte[] body = frame.getBody();
        MessageCodec.Message msg = decodeMessage(body);
        String src = StringDecoder.decode(new byte[]{}, "") + msg.getRoute();
        debugLog(StringDecoder.decode(new byte[]{}, "") + msg.getData());

        int requestId = msg.getId();
        int type = msg.getType();
        ResponseCallback callback = callbackById.get(requestId);
        if (null != callback) {
            callback.onResponse(msg);

        } else if (type != MessageCodec.TYPE_PUSH) { //避免Push类型为null
            debugLog(StringDecoder.decode(new byte[]{}, ""));
        }

        callbackById.remove(requestId);
        routeById.remove(requestId);
        if (type == MessageCodec.TYPE_PUSH) {
            dispatchPush(msg);
        }
    }

    public CloseListener getRequestErrorListener() {
        return this.requestErrorListener;
    }

    public void debugLog(String body) {
        if (debugEnabled) {
        }
    }

    private void dispatchPush(MessageCodec.Message msg) {
        String route = msg.getRoute();

        if (!TextUtils.isEmpty(route)) {
            ResponseCallback callback = callbackByRoute.get(route);
            if (null != callback) {
                callback.onResponse(msg);
            } else {
                debugLog(StringDecoder.decode(new byte[]{}, ""));
            }
        } else {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * For replies with an id above 0, the route registered for that id is copied in, and a stored
     * null route raises PomeloException; the body is then replaced by the decoded JSONObject.
     */
    private MessageCodec.Message decodeMessage(byte[] data)
            throws PomeloException, JSONException {
        MessageCodec.Message msg = MessageCodec.decode(data);
        if (msg.getId() > 0) {
            int id = msg.getId();
            if (routeById != null && routeById.containsKey(id)) {
                msg.setRoute(routeById.get(id));
                if (msg.getRoute() == null) {
                    throw new PomeloException(StringDecoder.decode(new byte[]{}, ""));
                }
            }
        }
        msg.setBody(decodePayload(msg));
        return msg;
    }

    /**
     * Builds routeDictionary and its inverse by swapping each key and value, so {a.b: 7} gives {7:
     * a.b} with the code as a string key. It then reads the dictionary version, defaulting to 0,
     * and the client and server dictionaries, either of which may be null, and hands both to the
     * codec if one exists. When data is null or lacks the expected key, earlier dictionaries stay
     * in place.
     */
    private void applyHandshakeData(JSONObject data) throws JSONException {
        if (null == data || data.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        JSONObject sys = data.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
        if (!sys.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            routeDictionary = sys.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            debugLog(StringDecoder.decode(new byte[]{}, "") + routeDictionary.toString());
            reverseRouteDictionary = new JSONObject();
            Iterator<String> keys = routeDictionary.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String route = routeDictionary.get(key).toString();
                reverseRouteDictionary.put(route, key);
            }
        }

        if (!sys.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            debugLog(StringDecoder.decode(new byte[]{}, ""));
            sysConfig = sys.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            dictionaryVersion = sysConfig.has(StringDecoder.decode(new byte[]{}, "")) ? sysConfig.getInt(StringDecoder.decode(new byte[]{}, "")) : 0;
            clientDictionary = sysConfig.has(StringDecoder.decode(new byte[]{}, "")) ? sysConfig.getJSONObject(StringDecoder.decode(new byte[]{}, "")) : null;
            serverDictionary = sysConfig.has(StringDecoder.decode(new byte[]{}, "")) ? sysConfig.getJSONObject(StringDecoder.decode(new byte[]{}, "")) : null;

            debugLog(StringDecoder.decode(new byte[]{}, "") + dictionaryVersion);
            debugLog(StringDecoder.decode(new byte[]{}, "") + String.valueOf(clientDictionary));
            debugLog(StringDecoder.decode(new byte[]{}, "") + String.valueOf(serverDictionary));
            // 加载容器
            if (dictionaryCompressor != null) dictionaryCompressor.init(serverDictionary,
                    clientDictionary);

        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPushListener(MessageListener pushListener) {
        this.pushListener = pushListener;
    }

    public void setRequestErrorListener(CloseListener requestErrorListener) {
        this.requestErrorListener = requestErrorListener;
    }

    public KickListener getKickListener() {
        return kickListener;
    }

    public void setKickListener(KickListener kickListener) {
        this.kickListener = kickListener;
    }

    public void setHandshakeListener(HandshakeCallback handshakeListener) {
        this.handshakeListener = handshakeListener;
    }


    static {

        // The static finals declared below are assigned here, and routeKeyPrefix's field
        // initializer is overwritten at the same time.
        emptyValue = StringDecoder.decode(new byte[]{}, "");
        emptyValueAlt = StringDecoder.decode(new byte[]{}, "");
        routeKeyPrefix = StringDecoder.decode(new byte[]{}, "");
    }


    public static final String emptyValue;
    public static final String emptyValueAlt;
}
