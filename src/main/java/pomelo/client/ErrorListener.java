package pomelo.client;

/**
 *
 * 错误事件接口
 *
 */

public interface ErrorListener {

    /**
     * 错误事件回调
     *
     * @param message 错误消息
     */
    void onError(String message);
}
