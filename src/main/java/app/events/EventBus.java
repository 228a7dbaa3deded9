package app.events;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The new path's event bus: listeners registered for an {@link EventType} get each value posted under it,
 * on the posting thread, in the order they registered.
 */
public class EventBus {
    private static EventBus instance;

    /**
     * A type has a list only after its first registration.
     */
    private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void register(EventListener listener, EventType type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // A listener registered twice for one type is still called once per post.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void post(EventType type, Object data) {
        List<EventListener> list;
        synchronized (this) {
            // Copied under the lock and called outside it, so a listener may register or post
            // without deadlock or a ConcurrentModificationException. Listeners added during a post
            // see only later posts.
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<EventListener>();
        }
        for (EventListener listener : list) {
            listener.onEventReceived(type, data);
        }
    }
}
