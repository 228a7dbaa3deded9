package pomelo.client;

/**
 *
 * 连接关闭回调接口
 *
 */

public interface CloseListener {

    /**
     * 连接关闭回调方法
     *
     * @param code 关闭代码
     * @param reason 关闭原因
     */
    void onClose(int code, String reason);
}
