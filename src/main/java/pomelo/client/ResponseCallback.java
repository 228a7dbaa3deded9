package pomelo.client;

import codec.MessageCodec.Message;

/**
 *
 * 响应回调接口
 *
 */

public interface ResponseCallback {

    /**
     * 响应回调方法
     *
     * @param message 消息
     */
    void onResponse(Message message);
}
