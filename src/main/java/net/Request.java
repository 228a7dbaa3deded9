package net;

/**
 * An open WebSocket, as its {@link ResponseListener} is told of it.
 */
public interface Request {
}
