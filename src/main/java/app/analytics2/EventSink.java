package app.analytics2;

import requests.EventCallback;

/** Where AnalyticsSdk hands its events: ActiveTracker when tracking is on, FallbackTracker when it is off. */
public interface EventSink {
    /**
     * force asks for an immediate send; FallbackTracker ignores it.
     */
    void track(String eventId, EventCallback eventCallback, boolean force);

    void flush();

    void reset();

    void onPause();

    void onResume();

    void startTimer();

    void setEnabled(boolean enabled);
}
