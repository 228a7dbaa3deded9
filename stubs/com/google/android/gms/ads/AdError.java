// Stand-in for Google Mobile Ads' AdError (com.google.android.gms:play-services-ads), which is not built here.
package com.google.android.gms.ads;

/**
 * No getCode or getMessage here, unlike the SDK's AdError.
 */
public class AdError {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
