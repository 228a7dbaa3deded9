package net;

/**
 * The server's answer to a WebSocket's opening handshake.
 */
public class Response {
}
