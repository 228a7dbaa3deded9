package service;

/** The server session's states, posted under events.EventType.STATUS. */
public class ServiceManager {

    public enum Status {
        READY
    }
}
