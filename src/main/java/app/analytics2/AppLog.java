package app.analytics2;

import com.appsflyer.a_2;

/** The SDK's version, sent with every event, and its log (written when debug mode is on). */
public class AppLog {
    private static final String VERSION = "2.0";

    public static String getVersion() {
        return VERSION;
    }

    static void d(String message) {
        if (DebugFlags.debugEnabled) {
            a_2.d(AnalyticsSdk.getLogTag(), message);
        }
    }
}
