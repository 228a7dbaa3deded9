package analytics2;

import com.appsflyer.SdkSettings;

/**
 * The game server's endpoints: the app setting "server.endpoints", comma-separated WebSocket addresses in the
 * order they are tried.
 */
public class AnalyticsConfig {
    private static AnalyticsConfig instance;

    public static synchronized AnalyticsConfig getInstance() {
        if (instance == null) {
            instance = new AnalyticsConfig();
        }
        return instance;
    }

    public String[] getTags() {
        String value = SdkSettings.setting("server.endpoints", "").trim();
        if (value.isEmpty()) {
            return new String[0];
        }
        String[] tags = value.split(",");
        for (int i = 0; i < tags.length; i++) {
            tags[i] = tags[i].trim();
        }
        return tags;
    }
}
