// Stand-in for an outside analytics SDK's calls (JSON reports, the activity lifecycle), which no registry here
// serves. It keeps and logs what it is told; tests may read what it kept.
package com.appsflyer;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportLog {
    private static final String TAG = "ReportLog-stub";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    /** A JSON report. */
    public static void report(String json) {
        keep("json " + json);
    }

    /** Set up with the activity. */
    public static void init(Activity activity) {
        keep("init " + activity.getClass().getName());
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
