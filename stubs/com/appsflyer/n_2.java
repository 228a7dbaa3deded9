// Stand-in for an outside attribution SDK's calls (messages, events with a value, the activity lifecycle),
// which no registry here serves. It keeps and logs what it is told; tests may read what it kept.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class n_2 {
    private static final String TAG = "n_2-stub";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    /** A message. */
    public static void a(String message) {
        keep("message " + message);
    }

    /** An event with its value. */
    public static void a(Context context, String event, String value) {
        keep("event " + event + " " + value);
    }

    /** The activity stopped. */
    public static void a(Activity activity) {
        keep("stop " + activity.getClass().getName());
    }

    /** The activity resumed. */
    public static void b(Activity activity) {
        keep("resume " + activity.getClass().getName());
    }
}
