/*
 * Implements a client for a packet-framed protocol on top of the base client's connection. onOpen
 * sends a type 1 handshake packet, and onMessage dispatches incoming packets by type to the
 * handshake, heartbeat, response and kick handlers. A handshake reply that is not rejected sets
 * the heartbeat timing, the route dictionaries and the protocol tables, is acknowledged with a
 * type 2 packet, and starts a loop on the main-thread Handler that sends a type 3 packet every
 * interval. request stores the route and callback under an increasing id before sending a type 4
 * packet, and handleResponse finds them again by the message id and removes them.
 */
package pomelo.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.newgame.pomelo.exception.PomeloException;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import codec.MessageCodec;
import codec.MessageCodec.Message;
import codec.PacketCodec;
import codec.PacketCodec.PacketFrame;
import org.json.JSONException;
import org.json.JSONObject;
import pb.PomeloBaseClient;
import proto.ProtoCodec;
import codec.StringDecoder;

public class PomeloClient extends PomeloBaseClient {

    public PomeloClient(String url) {
        super(url);
    }

    /**
     * Created in onOpen. encodeRequestBody and decodePayloadJson use it only for routes listed in
     * the protocol tables that applySysConfig sets from the handshake.
     */
    private ProtoCodec protoEncoder;

    // 版本代码
    private int serverVersionCode;

    private final String logTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Set only after a handshake reply has been processed and acknowledged; close resets it.
     */
    private boolean handshakeDone;

    // 心跳时间间隔（以毫秒计）
    private long heartbeatIntervalMs = 0;

    // 心跳超时（以毫秒为单位）
    private long heartbeatTimeoutMs = 0;

    // 下次心跳截止时间
    private long nextHeartbeatDeadline = 0;

    /**
     * Maps request id to route. request fills it, handleResponse empties it, and decodePacket
     * reads it to give a response the route of its request, so that the body decoder can pick
     * protobuf by route.
     */
    private Map<Integer, String> pendingRoutes = Collections.synchronizedMap(new HashMap<Integer, String>());

    // 待响应队
    private Map<Integer, ResponseCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<Integer, ResponseCallback>());

    // push机制的回调列表
    private Map<String, ResponseCallback> pushCallbacks = new HashMap<String, ResponseCallback>();

    /**
     * Pre-incremented in request, so the first id is 1. Past Integer.MAX_VALUE it wraps to a
     * negative value, which encodeRequestBody encodes as a notify.
     */
    private int requestId = 0;

    // 握手事件监听器
    private HandshakeListener handshakeListener;

    // 错误事件监听器
    private ErrorListener errorListener;

    // close事件监听器
    private CloseListener closeListener;

    // 回调监听器
    private MessageListener messageListener;

    // 踢出事件侦听器
    private KickListener eventListener;

    /**
     * Maps routes to short codes from the handshake. encodeRequestBody sends the code in place of
     * the route, and reverseDict maps codes back for incoming messages.
     */
    private JSONObject userDict;

    // 反向字典消息路径（服务器发送的消息）
    private JSONObject reverseDict;

    // 系统配置
    private JSONObject sysConfig;

    // 服务器协议字典
    private JSONObject serverProtos;

    // 客户端协议字典
    private JSONObject clientProtos;

    public static String SUFFIX = "";
    /**
     * Key under which handleHandshakeResponse reads the result code; the static block assigns it.
     */
    public static String CODE_KEY;
    public static String PREFIX = "";

    static {
        CODE_KEY = "";
        PREFIX = StringDecoder.decode(new byte[]{}, "");
        SUFFIX = StringDecoder.decode(new byte[]{}, "");
        CODE_KEY = StringDecoder.decode(new byte[]{}, "");
    }

    private boolean debugEnabled = false;

    /**
     * Bound to the main looper, so heartbeat sends run on the main thread whichever thread
     * scheduled them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single shared instance, so removeCallbacks in sendHeartbeat and close can cancel whatever
     * post is still pending.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    /**
     * Send heartbeat packet to backend server.
     */
    private void sendHeartbeat() {
        try {
            // A type 3 packet with no body.
            send (PacketCodec.encode(3, null));

            // Removing before reposting keeps at most one heartbeat queued, even when
            // handleHandshakeData calls this directly while a post is still pending.
            mainHandler.removeCallbacks(heartbeatTask);
            // An interval of 0 stops the loop after this send; for example, 10000 ms reposts the
            // task ten seconds later.
            if (heartbeatIntervalMs > 0) {
                mainHandler.postDelayed(heartbeatTask, heartbeatIntervalMs);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理原始消息
     *
     * @param pkg 包消息
     * @throws InterruptedException 中断异常
     */
    private void notifyRawMessage(PacketFrame pkg) throws InterruptedException {
        // Until a handshake sets a non-zero interval, incoming type 3 packets are dropped without
        // updating the deadline or notifying the listener.
        if (heartbeatIntervalMs == 0) return;

        // For example, a 20000 ms timeout received at time T gives a deadline of T + 20000.
        nextHeartbeatDeadline = new Date().getTime() + heartbeatTimeoutMs;
        try {
            // The body is handed to the message listener as a string; decoding errors are printed
            // and not rethrown.
            String data = PacketCodec.decodeString(pkg.getBody());

            if (messageListener != null) {
                messageListener.onMessage(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调连接
     */
    @Override
    public void connect() {
        super.connect();
    }

    /**
     * 打开回调JS编解码器，开始Pomelo握手过程。
     */
    @Override
    public void onOpen() {
        System.out.println(StringDecoder.decode(new byte[]{}, ""));

        // Kept if it already exists, so a reconnect reuses the codec that applySysConfig
        // initialized.
        if (protoEncoder == null) {
            protoEncoder = new ProtoCodec();
        }

        try {
            // The handshake must be the first packet; the server's type 1 reply goes to
            // handleHandshakeResponse.
            send(PacketCodec.encode(1, PacketCodec.encodeString(Handshake.buildHandshake().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取踢出事件监听器。
     *
     * @return KickListener 踢出事件监听器。
     */
    public KickListener getHeartbeatListener() {
        return eventListener;
    }

    /**
     * 获取close监听器。
     *
     * @return CloseListener close监听器。
     */
    public CloseListener getCloseListener() {
        return closeListener;
    }

    /**
     * 确定Pomelo握手是否成功
     *
     * @return boolean 握手完成状态。
     */
    public boolean isHandshakeDone() {
        return handshakeDone;
    }

    /**
     * 获取错误侦听器。
     *
     * @return ErrorListener 错误侦听器。
     */
    public ErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * 获取握手监听器。
     *
     * @return HandshakeListener 握手监听器。
     */
    public HandshakeListener getHandshakeListener() {
        return handshakeListener;
    }

    /**
     * 解码数据包的方法。
     *
     * @param bodyData 数据包字节数组。
     * @return Pomelo的message对象。
     */
    private Message decodePacket(byte[] bodyData)
            throws PomeloException, JSONException {
        // A message whose id has no pending entry, such as one with id 0, keeps the route that
        // MessageCodec decoded.
        Message msg = MessageCodec.decode(bodyData);

        if (msg.getId() > 0) {
            int responseId = msg.getId();

            //获取字典中路径
            if (pendingRoutes != null && pendingRoutes.containsKey(responseId)) {
                msg.setRoute(pendingRoutes.get(responseId));

                // A null stored route means the request was registered with a null route; the
                // exception reaches onMessage, which prints it.
                if (msg.getRoute() == null) {
                    throw new PomeloException(StringDecoder.decode(new byte[]{}, ""));
                }

            }
        }

        JSONObject decodedJson = decodePayloadJson(msg);

        // From here the body holds the decoded JSON in place of the raw bytes.
        msg.setBody(decodedJson);

        return msg;
    }

    /**
     * 关闭方法，释放资源。
     * Close the channel.
     */
    @Override
    public void close() {
        // The flag is cleared and the queued heartbeat cancelled before closing, so no heartbeat
        // is sent on a closed connection.
        handshakeDone = false;
        mainHandler.removeCallbacks(heartbeatTask);
        super.close();
    }

    /**
     * 处理收到的message消息。
     *
     * @param buffer 消息字节缓冲区。
     */
    @Override
    public void onMessage(ByteBuffer buffer) {
        // ByteBuffer.array() fails on direct or read-only buffers, and the whole backing array is
        // decoded regardless of position and limit.
        PacketFrame pkg = PacketCodec.decode(buffer.array());

        // Types not listed, such as 2, get only the deadline refresh below.
        switch (pkg.getType()) {
            case 1:
                try {
                    handleHandshakeResponse(pkg);
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    notifyRawMessage(pkg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    handleResponse(pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                handleKick(pkg);
                break;
        }

        //刷新心跳超时计时器
        if (heartbeatTimeoutMs > 0) {
            // Runs for every packet type, including type 3, for which notifyRawMessage has already
            // set the deadline.
            nextHeartbeatDeadline = new Date().getTime() + heartbeatTimeoutMs;
        }

    }

    /**
     * 处理握手回复。
     * Handle handshake response.
     *
     * @param pkg the cached pkg data.
     */
    private void handleHandshakeResponse(PacketFrame pkg)
            throws JSONException, InterruptedException {
        String data = PacketCodec.decodeString(pkg.getBody());
        JSONObject msg = new JSONObject(data);
        logDebug(StringDecoder.decode(new byte[]{}, "") + data);
        // A reply with no code, or with code 501 or 500, returns early: no acknowledgement, no
        // heartbeat, and handshakeDone stays false. Any other code, not just 200, continues.
        if (msg.isNull(CODE_KEY)) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        int code = msg.getInt(CODE_KEY);
        if (Handshake.CODE_OLD_CLIENT == code) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        if (Handshake.CODE_SERVER_ERROR == code) {
            System.out.println(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // Runs before the acknowledgement and the listener, so heartbeat timing and dictionaries
        // are in place when the listener starts sending requests.
        handleHandshakeData(msg);

        // A type 2 packet acknowledges the handshake to the server.
        send (PacketCodec.encode(2, null));

        handshakeDone = true;

        if (handshakeListener != null) {
            handshakeListener.onHandshake(this, msg);
        }

    }

    /**
     * 编码数据包请求方法
     *
     * @param type  数据包类型。
     * @param route 路由路径。
     * @param msg   信息。
     * @return 字节数组。
     */
    private byte[] encodeRequestBody(int type, String route, String msg)
            throws PomeloException, JSONException {
        // The first argument is the request id: a positive id makes a request, zero or below makes
        // a notify.
        int messageType = type > 0
                ? MessageCodec.TYPE_REQUEST
                : MessageCodec.TYPE_NOTIFY;

        // The protobuf check uses the full route, before dictionary compression swaps it below.
        byte[] pbData = clientProtos != null && clientProtos.has(route)
                ? protoEncoder.encode(route, msg)
                : PacketCodec.encodeString(msg);

        int usedRoute = 0;

        // For example, a route mapped to 3 in the dictionary is sent as "3" with the compression
        // flag set to 1.
        if (userDict != null && userDict.has(route)) {
            route = userDict.get(route).toString();
            usedRoute = 1;
        }

        return MessageCodec.encode(type, messageType, usedRoute, route, pbData);
    }

    /**
     * 关闭数据通信方法
     */
    @Override
    public void onClose(int code, String reason) {
        System.out.println(StringDecoder.decode(new byte[]{}, ""));
        if (closeListener != null) {
            closeListener.onClose(code, reason);
        }
    }

    /**
     * 解码数据包的方法。
     *
     * @param message Pomelo的message对象。
     * @return 解码后消息的JSON表示。
     */
    private JSONObject decodePayloadJson(Message message)
            throws JSONException, PomeloException {
        String route = message.getRoute();

        // 解码路径
        if (message.getCompressRoute() > 0) {
            // A compressed route that has no reverse entry yields an empty object, so that
            // message's body is dropped; reverseDict is only set once a handshake carried a
            // dictionary.
            if (reverseDict.isNull(route)) {
                return new JSONObject();
            } else {
                route = reverseDict.has(route)
                        ? reverseDict.getString(route)
                        : null;

                message.setRoute(route);
            }
        }

        // 使用服务器协议对消息进行解码
        if (serverProtos != null && serverProtos.has(route)) {
            String data = protoEncoder.decode(route, message.getBody());

            return new JSONObject(data);
        } else {
            String data = PacketCodec.decodeString(message.getBody());

            return new JSONObject(data);
        }

    }

    /**
     * 错误回调。
     *
     * @param data 错误内容。
     */
    @Override
    public void onError(String data) {
        if (errorListener != null) {
            errorListener.onError(data);
        }
    }

    /**
     * Public API to receive data via a request.
     * 公共API通过**请求接收数据。
     * @param route    The route path.
     * @param msg      The request data.
     * @param cb       The response callback.
     */
    public void request(String route, String msg, final ResponseCallback cb) {
        try {
            // 先登记回调再发送：响应在另一线程上，可能先于登记到达
            pendingRoutes.put(++requestId, route);
            pendingCallbacks.put(requestId, cb);

            // If encoding or sending fails, the error listener is told, and the entries registered
            // above stay in both maps.
            sendRequest(requestId, route, msg);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            onError(String.valueOf(e.getMessage()));
        }

    }

    /**
     * Public API to receive data via pushes.
     * 公共API通过**接收数据。
     * @param route The route path.
     * @param cb    The push callback.
     */
    public void addPushListener(String route, final ResponseCallback cb) {
        try {
            // A later listener for the same route replaces the earlier one; unlike the pending
            // maps, this map is not synchronized.
            pushCallbacks.put(route, cb);
        } catch (Exception e) {

        }
    }

    /**
     * 发送请求的方法。
     */
    public void sendRequest(int reqId, String route, String msg)
            throws PomeloException, JSONException, InterruptedException {
        // reqId travels as the message id; a value of 0 or less is encoded as a notify.
        send (PacketCodec.encode(4,
                encodeRequestBody(reqId, route, msg)));
    }

    /**
     * 处理kick信号。
     *
     * @param pkg 数据包
     */
    private void handleKick(PacketFrame pkg) {
        System.out.println(StringDecoder.decode(new byte[]{}, ""));

        if (eventListener != null) {
            eventListener.onKick();
        }

    }

    /**
     * 处理响应。
     *
     * @param pkg .
     */
    private void handleResponse(PacketFrame pkg)
            throws PomeloException, JSONException {
        Message msg = decodePacket(pkg.getBody());
        int reqId = msg.getId();
        int msgType = msg.getType();

        // 查找响应回调。
        ResponseCallback responseCb = pendingCallbacks.get(reqId);

        // 调用响应回调。
        if (responseCb != null) {
            responseCb.onResponse(msg);

        } else {
            logDebug(StringDecoder.decode(new byte[]{}, ""));
        }


        // 从缓存列表中删除请求
        pendingCallbacks.remove(reqId);
        // Both entries are removed even when no callback was found, so a second response with the
        // same id finds nothing.
        pendingRoutes.remove(reqId);

        // push响应
        if (msgType == MessageCodec.TYPE_PUSH) {
            // Push messages reach this path through type 4 packets and are routed by name to the
            // push listeners.
            handlePush(msg);
        }
    }

    /**
     * 处理握手响应数据。
     * Handle handshake response data.
     *
     * @param msg Handshake data.
     */
    private void handleHandshakeData(JSONObject msg)
            throws JSONException {
        // There are three cases. If the top-level section is missing, both interval and timeout
        // are 15000 ms. If the section has the heartbeat field, its value in seconds times 1000
        // gives the interval and twice that the timeout, for example 10 gives 10000 ms and 20000
        // ms. If the section lacks that field, both become 0 and heartbeats stop.
        if (!msg.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            JSONObject sys = msg.getJSONObject(StringDecoder.decode(new byte[]{}, ""));

            // 非null
            if (!sys.isNull(StringDecoder.decode(new byte[]{}, ""))) {
                heartbeatIntervalMs = sys.getLong(StringDecoder.decode(new byte[]{}, "")) * 1000;
                heartbeatTimeoutMs = heartbeatIntervalMs * 2;

            } else {
                heartbeatIntervalMs = 0;
                heartbeatTimeoutMs = 0;
            }
        } else {
            heartbeatIntervalMs = 15 * 1000;
            heartbeatTimeoutMs = 15 * 1000;
        }

        // Dictionaries and protocol tables must be applied before any request is encoded or
        // response decoded.
        applySysConfig(msg);

        // Sends the first heartbeat at once and schedules the next if the interval is positive.
        sendHeartbeat();
    }

    /**
     * 处理push响应
     *
     * @param message Pomelo的message对象。
     */
    private void handlePush(Message message) {
        String route = message.getRoute();

        // TextUtils.isEmpty covers both a null and an empty route.
        if (!TextUtils.isEmpty(route)) {
            ResponseCallback responseCb = pushCallbacks.get(route);

            if (responseCb != null) {
                responseCb.onResponse(message);
            } else {
                logDebug(StringDecoder.decode(new byte[]{}, ""));
            }

        } else {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        }

    }

    /**
     * 记录调试消息的方法。
     *
     * @param msg 要记录的消息。
     */
    public void logDebug(String msg) {
        if (!debugEnabled) {
        }
    }

    /**
     * 从握手数据中应用系统配置。
     * Apply system configuration from handshake data.
     */
    private void applySysConfig(JSONObject msg) throws JSONException {
        // With no section present, nothing is applied, and dictionaries and tables from an earlier
        // handshake stay as they were.
        if (msg == null || msg.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            StringDecoder.decode(new byte[]{}, "");
            return;
        }

        JSONObject sys = msg.getJSONObject(StringDecoder.decode(new byte[]{}, ""));

        if (!sys.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            userDict = sys.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            logDebug(StringDecoder.decode(new byte[]{}, "") + userDict.toString());

            // Rebuilt fresh on each handshake. If two routes share a code, the later key wins; for
            // example, a dictionary entry mapping route "a.b" to 1 gives "1" mapped back to "a.b".
            reverseDict = new JSONObject();

            Iterator keys = userDict.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                String value = userDict.get(key).toString();

                reverseDict.put(value, key);


            }
        }

        if (!sys.isNull(StringDecoder.decode(new byte[]{}, ""))) {
            StringDecoder.decode(new byte[]{}, "");
            sysConfig = sys.getJSONObject(StringDecoder.decode(new byte[]{}, ""));

            serverVersionCode = sysConfig.has(StringDecoder.decode(new byte[]{}, ""))
                    ? sysConfig.getInt(StringDecoder.decode(new byte[]{}, ""))
                    : 0;

            // A missing table stays null, so every route falls back to plain string encoding in
            // that direction.
            serverProtos = sysConfig.has(StringDecoder.decode(new byte[]{}, ""))
                    ? sysConfig.getJSONObject(StringDecoder.decode(new byte[]{}, ""))
                    : null;

            clientProtos = sysConfig.has(StringDecoder.decode(new byte[]{}, ""))
                    ? sysConfig.getJSONObject(StringDecoder.decode(new byte[]{}, ""))
                    : null;

            String serverVersion = StringDecoder.decode(new byte[]{}, "") + serverVersionCode;
            String serverMsg = StringDecoder.decode(new byte[]{}, "") + String.valueOf(serverProtos);
            String clientMsg = StringDecoder.decode(new byte[]{}, "") + String.valueOf(clientProtos);

            // The codec exists only after onOpen; without it, the tables are still stored but the
            // codec is not initialized with them.
            if (protoEncoder != null) {
                protoEncoder.init(clientProtos, serverProtos);
            }
        }

    }

    /**
     * 设置错误侦听器。
     *
     * @param listener 错误侦听器。
     */
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * 设置握手侦听器。
     *
     * @param listener 握手侦听器。
     */
    public void setHandshakeListener(HandshakeListener listener) {
        handshakeListener = listener;
    }

    /**
     * 设置消息侦听器。
     *
     * @param listener 消息侦听器。
     */
    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /**
     * 设置close侦听器。
     *
     * @param listener close侦听器。
     */
    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * 设置踢出事件侦听器。
     *
     * @param listener 踢出事件侦听器。
     */
    public void setHeartbeatListener(KickListener listener) {
        // Stores the listener that handleKick calls when a type 5 packet arrives.
        eventListener = listener;
    }

    /**
     * 登录调试模式。
     *
     * @param flag 布尔模式标志。
     */
    public void setDebugEnabled(boolean flag) {
        // Stored for logDebug to read.
        debugEnabled = flag;
    }

    /**
     * 清楚状态的方法。
     */
    public void clearState() {

    }

}
