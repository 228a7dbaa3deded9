package net;

import androidx.annotation.Nullable;

import bytes.ByteString;

/**
 * Events of a {@link Request}: opened, a binary message, the peer closing, closed, failed.
 */
public abstract class ResponseListener {

    public abstract void onOpened(Request request, Response response);

    /**
     * Binary messages only; there is no text callback.
     */
    public abstract void onMessage(Request request, ByteString bytes);

    public abstract void onClosing(Request request, int code, String reason);

    /** The connection is closed (by either side, or lost). */
    public abstract void onConnectionError(Request request, int code, String reason);

    /**
     * The response may be null, so check it before reading it.
     */
    public abstract void onFailure(Request request, Throwable reason, @Nullable Response response);
}
