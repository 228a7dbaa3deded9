/*
 * Forwards a named event to AnalyticsSdk.trackMap, copying the string params into an
 * insertion-ordered map of Object values.
 */
package app.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.analytics2.AnalyticsSdk;

public class EventTracker {

    public static void trackEvent(Context context, String eventName, Map<String, String> params) {
        AnalyticsSdk.trackMap(eventName, new LinkedHashMap<String, Object>(params));
    }
}
