/*
 * Declares callbacks for timed events, duration events, app foreground and background changes, and
 * activity resume and pause, which an implementing tracker receives.
 */
package app.lifecycle;

import android.app.Activity;

public interface ActivityTracker {

    void onTimedEvent(String event, long time1, long time2);

    void onTimedEventWithValue(String event, long time1, long time2, long value);

    void onDurationEvent(String event, long duration, String label, long count, long value);

    void onAppForeground();

    void onAppBackground();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

}
