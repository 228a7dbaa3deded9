package app.handler;

import android.os.Handler;
import android.os.Looper;

import app.connection.SessionManager;
import events.EventBus;
import events.EventType;

/**
 * The one clock of both paths: the server session's time in milliseconds, and a tick posted under
 * events.EventType.TIMER every second once started.
 */
public class HeartbeatTimer {

    private static final long TICK_MILLIS = 1000L;

    private static HeartbeatTimer instance;

    /**
     * Main looper, so ticks and their listeners run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick carries the session time at that moment, not a count of ticks.
            EventBus.getInstance().post(EventType.TIMER, getElapsedMillis());
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public static synchronized HeartbeatTimer getInstance() {
        if (instance == null) {
            instance = new HeartbeatTimer();
        }
        return instance;
    }

    public long getElapsedMillis() {
        return SessionManager.getInstance().getServerTime();
    }

    public synchronized void start() {
        // Removing first means repeated start calls restart the one-second wait and never stack
        // two ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }
}
