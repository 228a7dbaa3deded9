package filter;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps an event from being reported twice: the same event with the same value (or map) within a second of
 * the previous one is refused.
 */
public class EventFilter {
    private static final long REPEAT_WINDOW_MS = 1000;
    private static final EventFilter INSTANCE = new EventFilter();

    private final Map<String, Object> lastValues = new HashMap<>();
    private final Map<String, Long> lastTimes = new HashMap<>();

    public static EventFilter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean acceptsMap(String name, Map<String, Object> map) {
        // The map is copied, so the caller's later changes cannot alter the stored value.
        return accepts(name, map == null ? null : new HashMap<>(map));
    }

    public synchronized boolean acceptsValue(String name, String value) {
        return accepts(name, value);
    }

    private boolean accepts(String name, Object value) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(name);
        // A repeat needs the same name, an equal value (two nulls count as equal) and less than
        // 1000 ms since the previous call.
        boolean repeated = last != null && now - last < REPEAT_WINDOW_MS && lastValues.containsKey(name)
                && (value == null ? lastValues.get(name) == null : value.equals(lastValues.get(name)));
        // Time and value are stored even for a refused call, so steady repeats stay refused: calls
        // at 0, 800 and 1600 ms are accepted, refused, refused.
        lastTimes.put(name, now);
        lastValues.put(name, value);
        return !repeated;
    }
}
