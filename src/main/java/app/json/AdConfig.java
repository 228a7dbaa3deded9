/*
 * Plain data holders for an ad configuration, with public fields and no logic. AdSession is the
 * type argument given to Envelope and carries a session token plus one AdPlacement. The placement
 * gathers the rest: a rate, an AdGroup of tag lists, timers by string key, three parallel maps
 * from string keys to AdUnit lists, slot lists by key, and untyped Object maps. AdRate, AdTimer,
 * AdUnit, AdSlot and AdPlacement are inner classes, so creating one in code needs an enclosing
 * AdConfig instance, while AdTag, AdGroup and AdSession are static.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

import java.util.List;
import java.util.Map;

public class AdConfig extends Envelope<AdConfig.AdSession> {


    /**
     * ratio starts at 0 unless something sets it.
     */
    public class AdRate {
        @Description("")
        public float ratio = 0;
    }


    public class AdTimer {
        @Description("")
        public int delay;
        @Description("")
        public long timestamp;
    }

    public class AdUnit {
        @Description("")
        public String unitKey;
        @Description("")
        public int maxShows;
        @Description("")
        public int interval;
    }

    public class AdSlot {
        @Description("")
        public String slotKey;
        @Description("")
        public int width;
        @Description("")
        public int height;
    }

    public class AdPlacement {
        @Description("")
        public AdRate rate;
        @Description("")
        public AdGroup group;
        @Description("")
        public Map<String, AdTimer> timers;
        @Description("")
        public Map<String, Object> extras;
        @Description("")
        public Map<String, List<AdUnit>> units;
        @Description("")
        public Map<String, List<AdUnit>> fallbackUnits;
        @Description("")
        public Map<String, List<AdUnit>> backupUnits;
        @Description("")
        public Map<String, List<AdSlot>> slotsByKey;
        @Description("")
        public String label;
        /**
         * These maps, like every other reference field in these types, stay null until set, so
         * readers must check for null before use.
         */
        @Description("")
        public Map<String, Map<String, String>> headers = null;
        @Description("")
        public Map<String, Object> meta = null;
        @Description("")
        public Map<String, Object> options = null;
        @Description("")
        public Map<String, Object> tracking = null;
    }

    public static class AdTag {
        @Description("")
        public String tagName;
        @Description("")
        public String tagValue;
    }

    public static class AdGroup {
        @Description("")
        public List<AdTag> primaryTags;
        @Description("")
        public List<AdTag> secondaryTags;
    }

    public static class AdSession {
        @Description("")
        public AdPlacement placement = null;
        @Description("")
        public String sessionToken = null;
    }
}
