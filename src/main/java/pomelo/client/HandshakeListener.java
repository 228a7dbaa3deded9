package pomelo.client;

import org.json.JSONObject;

/**
 *
 * 握手回调接口
 *
 */

public interface HandshakeListener {

    /**
     * 握手回调
     *
     * @param container 客户端容器
     * @param data 数据
     */
    void onHandshake(PomeloClient container, JSONObject data);
}
