/*
 * Data holders for a settings payload: SettingsResponse is the envelope's type argument and mixes
 * scalar values with nested objects, some declared here as static types and some taken from other
 * configs. AdConfig.AdPlacement and CacheConfig.CacheRule are inner classes, so building them in
 * code needs an AdConfig or CacheConfig instance. None of these types holds logic.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

import java.util.Map;

public class SettingsConfig extends Envelope<SettingsConfig.SettingsResponse> {

    public static class SettingsResponse {
        /**
         * Values are plain Objects, so readers must check types before casting.
         */
        @Description("")
        public Map<String, Object> attributes;
        @Description("")
        public int version;
        @Description("")
        public String nickname;
        @Description("")
        public String avatar;
        @Description("")
        public int level;
        @Description("")
        public String locale;
        @Description("")
        public boolean premium;
        @Description("")
        public int points;
        @Description("")
        public int rank;
        @Description("")
        public int lives;
        @Description("")
        public int streak;
        @Description("")
        public int coins;
        @Description("")
        public String email;
        @Description("")
        public String bio;
        @Description("")
        public String phone;
        @Description("")
        public AdConfig.AdPlacement placement;
        @Description("")
        public String sourceName;
        @Description("")
        public SettingsRange range;
        /**
         * payload, detail and metadata are typed as Object, so callers must check and cast
         * whatever they hold.
         */
        @Description("")
        public Object payload;
        @Description("")
        public Object detail;
        @Description("")
        public Object metadata;
        @Description("")
        public String headline;
        @Description("")
        public SettingsFlags flags;
        @Description("")
        public String footer;
        @Description("")
        public String signature;
        @Description("")
        public float opacity;
        /**
         * CacheRule declares priority Integer.MIN_VALUE and threshold -1 as defaults, which its
         * merge reads as unset values.
         */
        @Description("")
        public CacheConfig.CacheRule rule = null;
        @Description("")
        public String note = null;
    }

    public static class SettingsRange {
        @Description("")
        public String minValue;
        @Description("")
        public String maxValue;
        @Description("")
        public int minLevel;
        @Description("")
        public int maxLevel;
    }

    public static class SettingsFlags {
        @Description("")
        public boolean enabled;
        @Description("")
        public boolean visible;
        @Description("")
        public String theme;
        @Description("")
        public String language;
        @Description("")
        public String region;
        @Description("")
        public boolean vibrate;
        @Description("")
        public String ringtone;
        @Description("")
        public String timezone;
    }
}
