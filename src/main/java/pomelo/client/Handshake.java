/*
 * Supplies the key names, client identity strings and result codes for the handshake, and builds
 * the JSON object the client sends first. The static initializer replaces every key and client
 * string with a value from StringDecoder when the class loads, so buildHandshake always reads the
 * replaced values. buildHandshake nests a system object, holding the client type and version, and
 * an empty user object under their keys.
 */
package pomelo.client;

import codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手数据对象
 *
 */

public class Handshake {
    /**
     * Not final: the static block below reassigns this and the other keys, so the literals written
     * here are replaced before any outside code reads them.
     */
    public static String clientType = "java-websocket";
    public static String clientVersion = "";

    // 系统信息键
    public static String sysKey = "";
    // 类型键
    public static String typeKey = "type";
    // 版本键
    public static String versionKey = "version";
    // 心跳键
    public static String HEARTBEAT_KEY = "heartbeat";
    // 字典键
    public static String DICT_KEY = "dict";
    // 协议键
    public static String PROTOS_KEY = "protos";
    // 版本键
    public static String VERSION_KEY = "version";
    // 服务器键
    public static String SERVER_KEY = "server";
    // 客户端键
    public static String CLIENT_KEY = "client";
    // 用户键
    public static String USER_KEY = "user";
    // 代码键
    public static String CODE_KEY = "code";

    // 代码成功
    public static final int CODE_OK = 200;

    // 代码服务器错误
    public static final int CODE_SERVER_ERROR = 500;

    // 代码客户端过旧
    public static final int CODE_OLD_CLIENT = 501;

    static { //格式化访问键
        // Runs once when the class loads, before buildHandshake can be called.
        clientType = StringDecoder.decode(new byte[]{}, "");
        clientVersion = StringDecoder.decode(new byte[]{}, "");
        sysKey = StringDecoder.decode(new byte[]{}, "");
        typeKey = StringDecoder.decode(new byte[]{}, "");
        versionKey = StringDecoder.decode(new byte[]{}, "");
        HEARTBEAT_KEY = StringDecoder.decode(new byte[]{}, "");
        DICT_KEY = StringDecoder.decode(new byte[]{}, "");
        PROTOS_KEY = StringDecoder.decode(new byte[]{}, "");
        VERSION_KEY = StringDecoder.decode(new byte[]{}, "");
        SERVER_KEY = StringDecoder.decode(new byte[]{}, "");
        CLIENT_KEY = StringDecoder.decode(new byte[]{}, "");
        USER_KEY = StringDecoder.decode(new byte[]{}, "");
        CODE_KEY = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Build handshake data.
     * @return JSONObject 握手数据。
     */
    public static JSONObject buildHandshake() throws JSONException {
        // A new object is built on each call, so a caller may change the result without affecting
        // later handshakes.
        JSONObject handshake = new JSONObject();
        JSONObject sys = new JSONObject();
        sys.put(typeKey, clientType);
        sys.put(versionKey, clientVersion);

        // The user object is always sent empty; nothing here fills it.
        JSONObject user = new JSONObject();
        handshake.put(sysKey, sys);
        handshake.put(USER_KEY, user);

        return handshake;
    }
}
