package cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's local record of its events, in a prefs file of its own: the last value of a named event, the
 * time spent in a timed one (total, count and its latest values), and how often and when an event was marked.
 */
public class EventCache {
    /**
     * Each kind of record uses its own key prefix, so one name can hold a value, a timed event and
     * a mark at once.
     */
    private static final String FILE = "analytics2_events";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void recordValue(Context context, String name, String value) {
        // apply writes in the background, but reads through these prefs see the new value at once.
        prefs(context).edit().putString("value:" + name, value).apply();
    }

    public static void recordTimed(Context context, String name, Map<String, Object> values, int millis) {
        SharedPreferences prefs = prefs(context);
        // Total and count accumulate, so average = total / count: 3000 ms over 2 runs gives 1500.
        // Only the latest values are kept.
        prefs.edit()
                .putLong("time:" + name, prefs.getLong("time:" + name, 0) + millis)
                .putInt("timeCount:" + name, prefs.getInt("timeCount:" + name, 0) + 1)
                .putString("timeValues:" + name, new JSONObject(values).toString())
                .apply();
    }

    /**
     * Raises the count and stamps the time; update stamps the time alone.
     */
    public static void markEvent(Context context, String name) {
        SharedPreferences prefs = prefs(context);
        prefs.edit()
                .putInt("count:" + name, prefs.getInt("count:" + name, 0) + 1)
                .putLong("last:" + name, System.currentTimeMillis())
                .apply();
    }

    public static void update(Context context, String name) {
        prefs(context).edit().putLong("last:" + name, System.currentTimeMillis()).apply();
    }
}
