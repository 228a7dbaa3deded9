// Stand-in for AppLovin MAX (com.applovin.mediation), an ad service that can't be had here: why a load or a
// show failed.
package com.applovin.mediation;

/**
 * A class; MAX's is an interface.
 */
public class MaxError {
    public static final int NO_FILL = 204;
    public static final int INVALID_AD_UNIT = -5603;
    public static final int NOT_READY = -24;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getAdLoadFailureInfo() {
        return code + " " + message;
    }
}
