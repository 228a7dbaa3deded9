package com.appsflyer;

import android.content.Context;
import android.os.SystemClock;

import app.prefs.AppState;

/** The SDK's shared state: the application context and the foreground flag. */
public class SdkState {
    /** Set by ActivityTracker: the app is in the foreground. */
    public static boolean foreground;
    /**
     * Set when the class loads, so the first elapsedSinceLastCall reports the time since this
     * class was first used.
     */
    private static long mark = SystemClock.elapsedRealtime();

    public static Context getContext() {
        return AppState.getApplication();
    }

    /** Milliseconds since the previous call (or the start), for the lifecycle reports. */
    public static synchronized long elapsedSinceLastCall() {
        // Synchronized, so two callers never measure from the same mark and each interval is
        // reported once.
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - mark;
        mark = now;
        return elapsed;
    }

    /** Whether the app is in the foreground. */
    public static boolean isForeground() {
        return foreground;
    }
}
