/*
 * Receives each value that EventBus posts under a type it registered for.
 */
package app.events;

public interface EventListener {
    void onEventReceived(EventType eventType, Object data);
}
