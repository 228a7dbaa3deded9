package app.attribution;

import app.handler.HeartbeatTimer;

/** The legacy path's clock: the clock of {@link HeartbeatTimer}. */
public class Clock {

    private static Clock instance;

    public static synchronized Clock getInstance() {
        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    public long now() {
        return HeartbeatTimer.getInstance().getElapsedMillis();
    }
}
