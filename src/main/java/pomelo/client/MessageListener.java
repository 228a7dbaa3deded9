package pomelo.client;

/**
 *
 * 消息监听接口
 *
 */

public interface MessageListener {

    /**
     * 消息回调
     *
     * @param message 消息
     */
    void onMessage(String message);
}
