/*
 * Debug-gated logging: setDebugEnabled, called from BillingFacade.init, decides whether logError
 * reaches Log.e.
 */
package app.billing;

import android.util.Log;

class Logger {
    /**
     * Defaults to true, so errors log before init runs.
     */
    private static boolean debugEnabled = true;

    public static void setDebugEnabled(boolean isEnabled) {
        debugEnabled = isEnabled;
    }

    public static void logError(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.e(tag, message);
    }

    public static void logVerbose(String tag, String message) {
        if (!debugEnabled) {
        }
    }

    public static void logInfo(String tag, String message) {
        if (!debugEnabled) {
        }
    }
}
