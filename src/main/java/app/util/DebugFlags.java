package app.util;

import android.util.Log;

/**
 * The SDK's debug switch (set by AnalyticsSdk.setDebugMode) and its debug log.
 */
public class DebugFlags {

    /**
     * Read on every call, so a change takes effect on the next log line; both log methods print
     * nothing while it is off.
     */
    public static boolean isDebugEnabled() {
        return app.analytics2.DebugFlags.debugEnabled;
    }

    public static void logInfo(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }
}
