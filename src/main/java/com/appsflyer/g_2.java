package com.appsflyer;

import android.content.Context;
import android.os.SystemClock;

import app.prefs.AppState;

/** The SDK's shared state: the application context and the foreground flag. */
public class g_2 {
    /** Set by ActivityTracker: the app is in the foreground. */
    public static boolean b_3;
    private static long mark = SystemClock.elapsedRealtime();

    public static Context e() {
        return AppState.getApplication();
    }

    /** Milliseconds since the previous call (or the start), for the lifecycle reports. */
    public static synchronized long b() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - mark;
        mark = now;
        return elapsed;
    }

    /** Whether the app is in the foreground. */
    public static boolean c() {
        return b_3;
    }
}
