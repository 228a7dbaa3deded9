package app.events;

/**
 * Event types carried by {@link EventBus} to {@link EventListener}s on the new path.
 */
public enum EventType {
    ANALYTICS_EVENT_ATTRIBUTION_AND_CONVERSION_STATUS,
    ANALYTICS_EVENT_CACHE_CONFIG,
    /**
     * Carries a ConnectionState.Status such as CONFIG_READY.
     */
    STATE_CHANGE
}
