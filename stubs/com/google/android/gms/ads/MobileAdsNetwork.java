// Part of the Google Mobile Ads stand-in (com.google.android.gms:play-services-ads is not built here): the ad
// server is not reachable, so the stand-in answers itself, on the main looper, and only while the device has a
// connected network (Robolectric's ShadowConnectivityManager sets that), the way the SDK fails when offline.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class MobileAdsNetwork {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MobileAdsNetwork() {
    }

    /** Runs the answer on the main looper, as the SDK delivers its callbacks. */
    public static void answer(Runnable answer) {
        MAIN.post(answer);
    }

    /** Whether a request from this context can reach the ad server. */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The serial number of a request, which the stand-in's answers are made from. */
    public static long serialOf(AdRequest request) {
        return request == null ? 0 : request.serial();
    }
}
