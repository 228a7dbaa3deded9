package app.analytics2;

import com.appsflyer.SdkLog;
import com.appsflyer.SdkSettings;

/** The SDK's version, sent with every event, and its log (written when debug mode is on). */
public class AppLog {
    /** The version the build wrote into the settings. */
    public static String getVersion() {
        // Empty when the setting is missing, and then sent empty.
        return SdkSettings.setting("sdk.version", "");
    }

    static void d(String message) {
        // Checked on every call, so changing debug mode takes effect at once.
        if (DebugFlags.debugEnabled) {
            SdkLog.d(AnalyticsSdk.getLogTag(), message);
        }
    }
}
