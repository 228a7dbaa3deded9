package app.session;

import app.events.EventBus;
import app.events.EventType;
import app.json.AdConfig;
import app.json.SettingsConfig;
import app.network.ConnectionState;

import com.appsflyer.JsonHelper;

/**
 * The settings the server sent on the new path: the ad session (placement with its ad group) and the
 * campaign rule, which goes to CampaignStore.
 */
public class RemoteConfig {

    private static RemoteConfig instance;

    private SettingsConfig.SettingsResponse settings;
    private AdConfig.AdSession config;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public AdConfig.AdSession getConfig() {
        return config;
    }

    public SettingsConfig.SettingsResponse getSettings() {
        return settings;
    }

    /** The ad rate's ratio of the placement the server sent; 0 before it sent one. */
    public float getThreshold() {
        // A missing link anywhere from the session to the rate gives 0 instead of throwing.
        if (config == null || config.placement == null || config.placement.rate == null) {
            return 0;
        }
        return config.placement.rate.ratio;
    }

    private Object getAttribute(String key) {
        // Gives null alike when there are no settings, no attributes, or no such key.
        if (settings == null || settings.attributes == null) {
            return null;
        }
        return settings.attributes.get(key);
    }

    /** Whether the settings' attributes hold the key. */
    public boolean getBoolean(String key) {
        return settings != null && settings.attributes != null && settings.attributes.containsKey(key);
    }

    /**
     * A String counts as true only when it is "true" in any case, so "yes" or "1" give false, not
     * def. Any other type gives def.
     */
    public boolean getBooleanOrDefault(String key, boolean def) {
        Object value = getAttribute(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return def;
    }

    /**
     * Any Number type converts, so an integer 3 gives 3.0f. A String that does not parse, such as
     * "abc", gives def instead of throwing.
     */
    public float getFloatOrDefault(String key, float def) {
        Object value = getAttribute(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public String getStringOrDefault(String key, String def) {
        Object value = getAttribute(key);
        // Values that are not strings are turned into their text, so Boolean true gives "true";
        // only a missing value gives def.
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Takes the server's settings answer (a SettingsConfig: timestamp is the error code); when it holds
     * settings, keeps them and posts CONFIG_READY.
     */
    public void update(String json) {
        // Gson gives null for null or empty json, which the check below drops; malformed json
        // throws out of this method.
        SettingsConfig answer = JsonHelper.getInstance().fromJson(json, SettingsConfig.class);
        // An error answer, or one with no payload, leaves the settings already held in place.
        if (answer == null || answer.timestamp != 0L || answer.payload == null) {
            return;
        }
        settings = answer.payload;
        // Each answer builds a fresh session that carries only the placement, so the earlier
        // session is dropped whole.
        AdConfig.AdSession session = new AdConfig.AdSession();
        session.placement = settings.placement;
        config = session;
        // settings and config are set first, so whoever handles the campaign rule and CONFIG_READY
        // already reads the new answer.
        CampaignStore.getInstance().update(settings.rule);
        EventBus.getInstance().post(EventType.STATE_CHANGE, ConnectionState.Status.CONFIG_READY);
    }
}
