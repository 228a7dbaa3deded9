// Stand-in for an outside attribution SDK's calls (messages, events with a value, the activity lifecycle),
// which no registry here serves. It keeps and logs what it is told; tests may read what it kept.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttributionLog {
    private static final String TAG = "AttributionLog-stub";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    /** A message. */
    public static void logMessage(String message) {
        keep("message " + message);
    }

    /** An event with its value. */
    public static void logEvent(Context context, String event, String value) {
        keep("event " + event + " " + value);
    }

    /** The activity stopped. */
    public static void onStop(Activity activity) {
        keep("stop " + activity.getClass().getName());
    }

    /** The activity resumed. */
    public static void onResume(Activity activity) {
        keep("resume " + activity.getClass().getName());
    }
}
