package pomelo.client;

/**
 *
 * 踢出事件接口
 *
 */

public interface KickListener {

    /**
     * 服务器踢出客户端时回调
     */
    void onKick();
}
