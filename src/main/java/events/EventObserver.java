/*
 * Receiver of values posted to EventBus under an Event.
 */
package events;

public interface EventObserver {
    void onEvent(Event event, Object data);
}
