package app.protocol2;

import app.annotations.Description;

/**
 * 数据内容包络
 *
 * @param <T> 数据内容
 */
public class Envelope<T> {

    /**
     * 消息 ID
     */
    @Description("")
    public String id;

    /**
     * 消息类型
     */
    @Description("")
    public String label;

    /**
     * 数据内容
     */
    @Description("")
    public T data;

}
