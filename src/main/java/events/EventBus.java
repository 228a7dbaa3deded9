/*
 * Delivers posted values synchronously to whoever joined under the matching key. The two kinds of
 * key, EventType and Event, are kept in separate maps with separate post overloads. Joining and
 * posting share the instance lock, but delivery happens outside it.
 */
package events;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The one event bus: listeners registered for an {@link EventType} and observers subscribed to an
 * {@link Event} get each value posted under it, on the posting thread, in the order they joined.
 */
public class EventBus {
    /**
     * Created lazily on the first getInstance call; getDefault returns the same instance.
     */
    private static EventBus instance;

    private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);
    private final Map<Event, List<EventObserver>> observers = new EnumMap<>(Event.class);

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public static EventBus getDefault() {
        return getInstance();
    }

    /**
     * Joining twice with an equal listener has no effect, so a listener never gets one post twice.
     */
    public synchronized void register(EventListener listener, EventType type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void subscribe(EventObserver observer, Event event) {
        List<EventObserver> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void post(EventType type, Object data) {
        List<EventListener> list;
        synchronized (this) {
            // Delivery works from a copy taken under the lock, so a listener may register,
            // subscribe or post again from inside onEvent without changing the list being walked.
            // A type nobody joined delivers to no one.
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<EventListener>();
        }
        for (EventListener listener : list) {
            listener.onEvent(type, data);
        }
    }

    public void post(Event event, Object data) {
        List<EventObserver> list;
        synchronized (this) {
            // The same snapshot approach as the EventType overload, applied to observers of an
            // Event.
            list = observers.containsKey(event) ? new ArrayList<>(observers.get(event)) : new ArrayList<EventObserver>();
        }
        for (EventObserver observer : list) {
            observer.onEvent(event, data);
        }
    }
}
