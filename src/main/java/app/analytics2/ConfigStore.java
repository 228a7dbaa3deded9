package app.analytics2;

import com.appsflyer.SdkSettings;

import app.prefs.Prefs;

/**
 * The SDK's key and its tracking switch, kept in the app's prefs. Until the switch has been set, the app
 * setting analytics.tracking (true unless set otherwise) decides.
 */
public class ConfigStore {
    private static final String KEY = "analytics2.key";
    private static final String ENABLED = "analytics2.enabled";

    public static String getKey() {
        // Empty when no key is stored.
        return Prefs.getString(AppContext.getAppContext(), KEY, "");
    }

    public static void setKey(String key) {
        Prefs.putString(AppContext.getAppContext(), KEY, key);
    }

    public static boolean isEnabled() {
        // Anything but "true" in any case reads as false, so "yes" gives false.
        boolean byDefault = Boolean.parseBoolean(SdkSettings.setting("analytics.tracking", "true"));
        // A stored switch, true or false, wins over the setting.
        return Prefs.getBoolean(AppContext.getAppContext(), ENABLED, byDefault);
    }

    static void setEnabled(boolean enabled) {
        Prefs.putBoolean(AppContext.getAppContext(), ENABLED, enabled);
    }
}
