/*
 * Envelope whose data is any Object, plus a separate string payload.
 */
package app.protocol2;

/**
 * 事件
 */
public class Event extends Envelope<Object> {

    public String payload;

}
