package app.analytics2;

import app.prefs.Prefs;

/**
 * The device id the server gave this install, kept in the app's preferences.
 */
public class SessionStore {
    private static final String DEVICE_ID_KEY = "session_device_id";

    public static String getStoredDeviceId() {
        // Empty when no id has been stored.
        return Prefs.getString(AppContext.get(), DEVICE_ID_KEY, "");
    }
}
