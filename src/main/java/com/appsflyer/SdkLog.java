/*
 * Thin wrappers that send info and debug messages to Android's Log under the caller's tag.
 */
package com.appsflyer;

import android.util.Log;

/** The SDK's log. */
public class SdkLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
