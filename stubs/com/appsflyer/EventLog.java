// Stand-in for an outside analytics SDK's calls (events, purchases and the activity lifecycle), which no
// registry here serves. It keeps and logs what it is told; tests may read what it kept.
package com.appsflyer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventLog {
    private static final String TAG = "EventLog-stub";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    /** An event. */
    public static void logEvent(String event) {
        keep("event " + event);
    }

    /** A purchase: the service, its price and currency, the purchase token. */
    public static void logPurchase(String service, double price, String currency, String token) {
        keep("purchase " + service + " " + price + " " + currency + " " + token);
    }

    /** The app went to the background. */
    public static void onStop() {
        keep("stop");
    }

    /** The app came to the foreground. */
    public static void onResume() {
        keep("resume");
    }
}
