package com.kolalateam.jetplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.SdkSettings;

import ads.BannerHelper;
import ads.InterstitialHelper;
import ads.RequestStore;
import app.ads.AdsController;
import app.analytics.ActivityTracker;
import app.analytics.BaseEventTracker;
import app.analytics.EventRouter;

/**
 * The game's launcher: hands its lifecycle to the SDK's ActivityTracker with the game's event tracker and splash
 * view (and takes the events the SDK kept for it), and sets up the ads with the unit ids of the app's settings.
 */
public class LauncherActivity extends Activity {
    private static final String TAG = "JetPlay";

    /** The game's side of the SDK's events: it logs each one it is handed. */
    static class GameEventTracker extends BaseEventTracker {
        /**
         * Logs every event and always reports it as sent by returning true.
         */
        @Override
        protected boolean send(String eventName, String value) {
            Log.i(TAG, "event " + eventName + " " + value);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner layout sits at the bottom of the root, full width and as tall as its content.
        FrameLayout root = new FrameLayout(this);
        FrameLayout bannerLayout = new FrameLayout(this);
        root.addView(bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        FrameLayout splashView = new FrameLayout(this);

        // The tracker gets the game's tracker and splash view before the kept events are flushed.
        ActivityTracker.getInstance().init(this, new GameEventTracker(), splashView);
        EventRouter.getInstance().flushPending();
        // An unset setting gives the empty default passed here, not null.
        BannerHelper.getInstance().withAdUnitId(SdkSettings.setting("ads.rewardedUnitId", ""));
        RequestStore.getInstance().withAdUnitId(SdkSettings.setting("ads.interstitialUnitId", ""));
        InterstitialHelper.getInstance().withAdUnitId(SdkSettings.setting("ads.bannerUnitId", ""));
        // The controller gets the banner layout only after every helper has its unit id.
        AdsController.getInstance().init(this, bannerLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the tracker after the platform has handled it.
        ActivityTracker.getInstance().onActivityResult2(this, requestCode, resultCode, data);
    }
}
