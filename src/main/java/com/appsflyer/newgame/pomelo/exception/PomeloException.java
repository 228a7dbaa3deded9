package com.appsflyer.newgame.pomelo.exception;

/**
 * A Pomelo message that cannot be encoded or decoded.
 */
public class PomeloException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public PomeloException(String message) {
        super(message);
    }
}
