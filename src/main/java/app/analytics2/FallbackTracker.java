package app.analytics2;

import java.util.ArrayList;
import java.util.List;

import requests.EventCallback;

/**
 * The sink used when tracking is off: it sends nothing. It keeps the latest events in memory (at most
 * MAX_HELD) and logs them; flush logs how many it holds, reset drops them. setEnabled stores the switch, so
 * the next start picks the sink that matches it.
 */
public class FallbackTracker implements EventSink {
    private static final int MAX_HELD = 100;

    private final List<EventCallback> held = new ArrayList<>();

    @Override
    public synchronized void track(String eventId, EventCallback eventCallback, boolean force) {
        // At MAX_HELD the oldest goes first, so the 101st event evicts the 1st and the list never
        // passes 100.
        if (held.size() == MAX_HELD) {
            held.remove(0);
        }
        // Only the callback is kept; eventId is logged, not stored.
        held.add(eventCallback);
        AppLog.d("tracking off, event kept here: " + eventId + " " + eventCallback.getType());
    }

    @Override
    public synchronized void flush() {
        AppLog.d("tracking off, " + held.size() + " events held, none sent");
    }

    @Override
    public synchronized void reset() {
        held.clear();
    }

    @Override
    public void onPause() {
        // Pause, resume and timer start only log the count; this sink has no timer.
        flush();
    }

    @Override
    public void onResume() {
        flush();
    }

    @Override
    public void startTimer() {
        flush();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores the switch only; this sink goes on holding and never starts sending.
        ConfigStore.setEnabled(enabled);
    }
}
