package app.analytics;

import com.appsflyer.SdkLog;

/**
 * EventRouter's tracker until the integrator sets its own: logs each call and refuses the value, so that
 * EventRouter keeps it for flushPending.
 */
public class AppLog extends BaseEventTracker {

    private final String tag = codec.StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean send(String eventName, String value) {
        // Name and value are joined with no separator.
        SdkLog.d(tag, eventName + value);
        // Always false: nothing is delivered here.
        return false;
    }
}
