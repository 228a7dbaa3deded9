/*
 * Stand-in for the maker's network-optimiser SDK (com.appsflyer.netopt), which can't be had here.
 * It logs each activity event it is told about.
 */
package com.appsflyer.netopt.netopt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class NetOptCtrl {
    private static final String TAG = "NetOptCtrl";
    private static NetOptCtrl instance;

    public static synchronized NetOptCtrl getInstance() {
        if (instance == null) {
            instance = new NetOptCtrl();
        }
        return instance;
    }

    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "started " + activity.getClass().getSimpleName());
    }

    public void onActivityResumed(Activity activity) {
        Log.i(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    public void onActivityDestroyed(Activity activity) {
        Log.i(TAG, "destroyed " + activity.getClass().getSimpleName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "result " + requestCode + " " + resultCode);
    }
}
