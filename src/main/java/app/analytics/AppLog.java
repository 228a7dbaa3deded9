package app.analytics;

import com.appsflyer.a_2;

/**
 * EventRouter's tracker until the integrator sets its own: logs each call and refuses the value, so that
 * EventRouter keeps it for flushPending.
 */
public class AppLog extends BaseEventTracker {

    private final String tag = codec.StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean send(String eventName, String value) {
        a_2.d(tag, eventName + value);
        return false;
    }
}
