/*
 * Info messages go through the SDK's log, while errors go straight to Android's Log.e.
 */
package app.support;

import android.util.Log;

import com.appsflyer.SdkLog;

public class AppLog {

    public static void info(String tag, String message) {
        SdkLog.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
