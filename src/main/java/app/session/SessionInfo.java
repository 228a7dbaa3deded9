/*
 * Every getter reads RemoteConfig's current settings on each call, so nothing is cached here but
 * the settings object that pause captures; with no settings yet the label is "", the level 0 and
 * the session inactive.
 */
package app.session;

import app.json.SettingsConfig;

/**
 * The player's session as the server's settings answer (held by RemoteConfig) describes it. A pause holds until
 * the server sends new settings.
 */
public class SessionInfo {

    private static SessionInfo instance;

    private SettingsConfig.SettingsResponse pausedSettings;

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    /**
     * The pause is kept by reference: isActive compares objects, so only a new settings object
     * from RemoteConfig.update ends it.
     */
    public void pause() {
        pausedSettings = RemoteConfig.getInstance().getSettings();
    }

    public String getLabel() {
        SettingsConfig.SettingsResponse settings = RemoteConfig.getInstance().getSettings();
        if (settings == null || settings.nickname == null) {
            return "";
        }
        return settings.nickname;
    }

    public float getLevel() {
        SettingsConfig.SettingsResponse settings = RemoteConfig.getInstance().getSettings();
        return settings == null ? 0 : settings.level;
    }

    public boolean isActive() {
        SettingsConfig.SettingsResponse settings = RemoteConfig.getInstance().getSettings();
        // For example, pause and then no update leaves this false even with flags enabled.
        return settings != null && settings != pausedSettings && settings.flags != null && settings.flags.enabled;
    }
}
