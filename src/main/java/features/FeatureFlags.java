package features;

import com.appsflyer.SdkSettings;

/**
 * Feature switches from the app's settings.
 */
public class FeatureFlags {
    private static FeatureFlags instance;

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    /** The server's debug flag (setting server.debug). */
    public boolean isDebug() {
        // Not cached here: each call asks SdkSettings again.
        return SdkSettings.serverDebug();
    }
}
