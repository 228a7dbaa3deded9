package app.analytics2;

import com.appsflyer.a_2;
import com.appsflyer.h_2;

/** The SDK's version, sent with every event, and its log (written when debug mode is on). */
public class AppLog {
    /** The version the build wrote into the settings. */
    public static String getVersion() {
        return h_2.setting("sdk.version", "");
    }

    static void d(String message) {
        if (DebugFlags.debugEnabled) {
            a_2.d(AnalyticsSdk.getLogTag(), message);
        }
    }
}
