// Stand-in for an outside analytics SDK's calls (events, purchases and the activity lifecycle), which no
// registry here serves. It keeps and logs what it is told; tests may read what it kept.
package com.appsflyer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e_2 {
    private static final String TAG = "e_2-stub";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    /** An event. */
    public static void a(String event) {
        keep("event " + event);
    }

    /** A purchase: the service, its price and currency, the purchase token. */
    public static void b(String service, double price, String currency, String token) {
        keep("purchase " + service + " " + price + " " + currency + " " + token);
    }

    /** The app went to the background. */
    public static void d() {
        keep("stop");
    }

    /** The app came to the foreground. */
    public static void e() {
        keep("resume");
    }
}
