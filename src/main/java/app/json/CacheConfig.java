/*
 * Cache settings data: CacheHolder wraps one CacheRule, which lists CacheEntry items and can
 * absorb another rule through merge. Each entry checks expiry against the shared HeartbeatTimer's
 * elapsed milliseconds. Entries count as equal only by key, so hash collections keep one entry per
 * key.
 */
package app.json;

import android.text.TextUtils;

import app.handler.HeartbeatTimer;
import app.annotations.Description;
import codec.StringDecoder;
import app.model.Envelope;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfig extends Envelope<CacheConfig.CacheHolder> {

    public class CacheHolder {
        @Description("")
        public CacheRule rule;
    }

    public class CacheRule {
        @Description("")
        public List<CacheEntry> entries;
        @Description("")
        public boolean enabled;
        @Description("")
        public String policy;
        /**
         * merge treats Integer.MIN_VALUE here, a weight of 0 and a negative threshold as unset
         * values; a threshold of 0 counts as set and is copied.
         */
        @Description("")
        public int priority = Integer.MIN_VALUE;
        @Description("")
        public float weight = 0;
        @Description("")
        public float threshold = -1;

        /**
         * Takes over the values that are set in other; enabled is read from json when json is given.
         */
        public void merge(CacheRule other, JSONObject json) {
            if (other.entries != null) {
                this.entries = other.entries;
            }
            if (other.priority != Integer.MIN_VALUE) {
                this.priority = other.priority;
            }
            if (other.weight != 0) {
                this.weight = other.weight;
            }
            // With json, enabled follows the boolean read from it, and a JSONException is printed
            // and leaves enabled unchanged; without json, enabled only goes from false to true
            // when other is true, never back.
            if (json != null) {
                try {
                    boolean enabled = json.getBoolean(StringDecoder.decode(new byte[]{}, ""));
                    if (enabled != this.enabled) {
                        this.enabled = enabled;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!this.enabled && other.enabled != this.enabled) {
                this.enabled = other.enabled;
            }
            if (other.threshold >= 0) {
                this.threshold = other.threshold;
            }
        }
    }

    public class CacheEntry {
        @Description("")
        public String key;
        @Description("")
        public String value;
        @Description("")
        public int createdAt;
        /**
         * In seconds; 0 means the entry never runs out.
         */
        @Description("")
        public int ttl;
        @Description("")
        public String source;

        public boolean isValid() {
            if (ttl == 0) {
                return true;
            }
            // Valid while ttl (seconds) is still ahead of the timer's milliseconds
            long elapsedTime = HeartbeatTimer.getInstance().getElapsedMillis();
            // The long cast stops ttl * 1000 from overflowing int; for example, ttl 30 stays valid
            // until 30000 elapsed milliseconds.
            return ((long) ttl * 1000) > elapsedTime;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Subclass instances never match; TextUtils.equals treats two null keys as equal.
            if (obj != null && CacheEntry.class == obj.getClass()) {
                return TextUtils.equals(((CacheEntry) obj).key, key);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return (key != null ? key.hashCode() : 0);
        }
    }

}
