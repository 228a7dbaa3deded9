package app.network;

/** The new path's session states, posted under app.events.EventType.STATE_CHANGE. */
public class ConnectionState {

    public enum Status {
        /**
         * The one status posted under STATE_CHANGE.
         */
        CONFIG_READY
    }
}
