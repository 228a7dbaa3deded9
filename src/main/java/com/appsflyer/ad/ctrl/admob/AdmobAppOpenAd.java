/*
 * Keeps one Google Mobile Ads app-open ad loaded and shows it whenever the whole app comes to the
 * foreground. The constructor subscribes to activity callbacks, which track the activity the ad is
 * shown over, and to the process lifecycle, whose start event calls showAdIfAvailable. That method
 * either shows the stored ad or starts a load through fetchAd. After a shown ad is dismissed or
 * fails to show, the ad is dropped and the next one is fetched. Shows and clicks are reported
 * through AnalyticsSdk.
 */
package com.appsflyer.ad.ctrl.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.analytics2.AnalyticsSdk;
import codec.StringDecoder;

public class AdmobAppOpenAd implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    /** The AppOpen ad unit id. */
    private String AD_UNIT_ID = "";
    /**
     * Holds the loaded ad; null means a load is needed. It is set from the load callback and
     * cleared from the full-screen callbacks.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final Application myApplication;
    /** A flag to show whether the AppOpen ad is being viewed. */
    private static boolean isShowingAd = false;
    /** The current activity. */
    private Activity currentActivity;

    /** Registers for activity and process lifecycle callbacks.*/
    public AdmobAppOpenAd(Application pMyApplication, String pAdId) {

        AD_UNIT_ID = pAdId;
        this.myApplication = pMyApplication;
        // Both registrations stay until recycle removes them; without the activity callbacks
        // currentActivity would stay null and isAdAvailable would always be false.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Builds an ad request.*/
    private AdRequest getAdRequest() {return new AdRequest.Builder().build();}

    private void logAd(String eventSdkId, String eventScenario, String eventAdunitId, String eventAdNetwork,  String eventAdType,  double eventAdValue, String eventCurrencyCode, String eventPrecisionType,  String eventDemandSource, String eventSdkAdunit) {
        // Forwards all ten fields unchanged and in the same order.
        AnalyticsSdk.logAdEvent(eventSdkId, eventScenario, eventAdunitId, eventAdNetwork,  eventAdType,  eventAdValue, eventCurrencyCode, eventPrecisionType,  eventDemandSource, eventSdkAdunit);
    }

    /** Loads an ad unless the unit id is unusable or an ad is already available.*/
    public void fetchAd() {
        // The field is final and set in the constructor, so this only returns early when a null
        // Application was passed in.
        if (this.myApplication == null) {
            return;
        }
        // An empty id, or one equal to the reserved value from StringDecoder, means no load;
        // recycle sets the id to empty, so a recycled instance stops loading unless updateUnitId
        // sets a new id.
        if (TextUtils.isEmpty(AD_UNIT_ID) || TextUtils.equals(AD_UNIT_ID, StringDecoder.decode(new byte[]{}, ""))) {
            return;
        }

        // Availability also needs a tracked activity: with an ad stored but no activity, this
        // check fails and a new load starts whose result replaces the stored ad.
        if (isAdAvailable()) {
            return;
        }

        this.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            public void storeAd(AppOpenAd pAppOpenAd) {

                appOpenAd = pAppOpenAd;
            }
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                storeAd(ad);
            }
            // Failures are ignored and appOpenAd keeps its previous value; the next
            // showAdIfAvailable call, for example on the next app start, tries again.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };

        AdRequest request = getAdRequest();
        // Loads asynchronously in portrait orientation; onAdLoaded runs later, so on a first load
        // appOpenAd is still null when this returns.
        AppOpenAd.load(myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }
    /** Check if ad exists and can be shown.*/
    public boolean isAdAvailable() {return appOpenAd != null && currentActivity != null;}

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Start and resume both update the target, so the last activity brought to the front is
        // the one the ad shows over.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the tracked activity clears the reference, so destroying a background activity
        // keeps the current one, and a destroyed activity is not held.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Process ON_START fires when the app's first activity starts after all were stopped, so
        // this runs once per trip to the foreground, not once per activity.
        showAdIfAvailable();
        StringDecoder.decode(new byte[]{}, "");
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        StringDecoder.decode(new byte[]{}, "");
    }

    @SuppressWarnings("unused")
    public void onAppForegrounded() {
        StringDecoder.decode(new byte[]{}, "");
    }

    /** Shows the ad if one isn't already showing.*/
    public void showAdIfAvailable() {

        // An exception from building the callback or showing the ad is swallowed, and the method
        // returns without further changes.
        try {
                // Example: on the first foreground start no ad is loaded yet, so the else branch
                // runs fetchAd; on the next start the loaded ad is shown.
                if (!isShowingAd && isAdAvailable()) {

                    StringDecoder.decode(new byte[]{}, "");
                    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            StringDecoder.decode(new byte[]{}, "");
                            StringDecoder.decode(new byte[]{}, "");
                            String eventSdkId = StringDecoder.decode(new byte[]{}, "");
                            String eventScenario = StringDecoder.decode(new byte[]{}, "");
                            // Logs a click with value 0.0 and empty currency and precision,
                            // passing the unit id as both the ad unit and the SDK ad unit.
                            logAd(eventSdkId, eventScenario, AD_UNIT_ID, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), 0.0, "", "", StringDecoder.decode(new byte[]{}, ""), AD_UNIT_ID);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            StringDecoder.decode(new byte[]{}, "");
                            StringDecoder.decode(new byte[]{}, "");
                            // Order matters: clearing the ad before fetchAd lets the fetch pass
                            // its availability guard, and resetting the flag lets the next
                            // foreground start show again.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError setAppId) {
                            // Called when fullscreen content failed to show.
                            appOpenAd = null;
                            // Same reset as on dismissal, so a failed show leads to a fresh load
                            // instead of a retry of the same ad.
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            StringDecoder.decode(new byte[]{}, "");
                            StringDecoder.decode(new byte[]{}, "");
                            // The flag is static, so it is shared by every instance; it stays true
                            // until dismissal or a show failure and blocks any other show in the
                            // meantime.
                            isShowingAd = true;

                            String eventSdkId = StringDecoder.decode(new byte[]{}, "");
                            String eventScenario = StringDecoder.decode(new byte[]{}, "");
                            // Reports the show with the same zero value and empty fields as a
                            // click.
                            logAd(eventSdkId, eventScenario, AD_UNIT_ID, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), 0.0, "", "", StringDecoder.decode(new byte[]{}, ""), AD_UNIT_ID);
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            StringDecoder.decode(new byte[]{}, "");
                            StringDecoder.decode(new byte[]{}, "");
                        }

                    };

                    // The callback is attached before show, so the shown, dismissed and failure
                    // events all reach it.
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                    appOpenAd.show(currentActivity);
                }
                else {
                    StringDecoder.decode(new byte[]{}, "");
                    fetchAd();
                }
            }
            catch(Exception e) {

            }
    }

    /**
     * Changes the id for later loads only; an ad already loaded under the old id stays stored and
     * can still be shown. Empty or unchanged ids are ignored.
     */
    public void updateUnitId(String pUnitid) {

        if (TextUtils.isEmpty(pUnitid)) {
            StringDecoder.decode(new byte[]{}, "");
            return;
        }
        if (TextUtils.equals(pUnitid, AD_UNIT_ID)) {
            StringDecoder.decode(new byte[]{}, "");
            return;
        }
        AD_UNIT_ID = pUnitid;
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Detaches this instance: clearing the id stops fetchAd, and both lifecycle registrations are
     * removed, while an already loaded ad stays referenced. Failures from removeObserver are
     * ignored.
     */
    public void recycle() {

        AD_UNIT_ID = "";
        if (this.myApplication != null) {
            this.myApplication.unregisterActivityLifecycleCallbacks(this);
            try {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            } catch (Exception e) {

            }
        }
    }
}
