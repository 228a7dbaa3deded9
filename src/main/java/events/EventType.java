package events;

/**
 * Event types carried by {@link EventBus} to {@link EventListener}s.
 */
public enum EventType {
    /**
     * Each constant keys its own listener list in the bus.
     */
    TIMER,
    EVENT_CONNECTED,
    EVENT_MESSAGE,
    EVENT_RESULT,
    EVENT_RAW_RESULT
}
