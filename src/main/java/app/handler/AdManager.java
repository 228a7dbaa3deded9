package app.handler;

/** The time the campaign rules are checked against: the clock of {@link HeartbeatTimer}. */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public long currentTime() {
        // Server session time, not the device clock; it follows HeartbeatTimer.
        return HeartbeatTimer.getInstance().getElapsedMillis();
    }
}
