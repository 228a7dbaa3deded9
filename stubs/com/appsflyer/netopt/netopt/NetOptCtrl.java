/*
 * Stand-in for the maker's network-optimiser SDK (com.appsflyer.netopt), which can't be had here.
 * It follows the activities it is told about: the one in front, the ones alive, and the last activity result.
 */
package com.appsflyer.netopt.netopt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetOptCtrl {
    private static final String TAG = "NetOptCtrl";
    private static NetOptCtrl instance;

    private final List<Activity> started = new ArrayList<>();
    private Activity resumed;
    private int lastRequestCode = -1;
    private int lastResultCode;
    private Intent lastData;

    public static synchronized NetOptCtrl getInstance() {
        if (instance == null) {
            instance = new NetOptCtrl();
        }
        return instance;
    }

    public void onActivityStarted(Activity activity) {
        if (!started.contains(activity)) {
            started.add(activity);
        }
        Log.i(TAG, "started " + activity.getClass().getSimpleName());
    }

    public void onActivityResumed(Activity activity) {
        resumed = activity;
        Log.i(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    public void onActivityDestroyed(Activity activity) {
        started.remove(activity);
        if (resumed == activity) {
            resumed = null;
        }
        Log.i(TAG, "destroyed " + activity.getClass().getSimpleName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastData = data;
        Log.i(TAG, "result " + requestCode + " " + resultCode);
    }
}
