package service;

/** The server session's states, posted under events.EventType.EVENT_CONNECTED. */
public class ServiceManager {

    /**
     * READY is the only value, so a listener can only test for it.
     */
    public enum Status {
        READY
    }
}
