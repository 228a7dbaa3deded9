package net;

import bytes.ByteString;

/**
 * An open WebSocket: text and binary frames out, close.
 */
public interface Request {

    boolean send(String text);

    boolean sendMessage(ByteString bytes);

    void close();
}
