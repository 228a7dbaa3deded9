package events;

/**
 * Connection events carried by {@link EventBus} to {@link EventObserver}s.
 */
public enum Event {
    /**
     * Each constant keys its own observer list in the bus.
     */
    NETWORK_CHANGED,
    LOGIN_STATE_CHANGED,
    CONNECTION_CHECK,
    IDLE,
    SOCKET_CLOSED,
    SOCKET_FAILED
}
