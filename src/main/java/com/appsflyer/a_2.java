package com.appsflyer;

import android.util.Log;

/** The SDK's log. */
public class a_2 {
    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
