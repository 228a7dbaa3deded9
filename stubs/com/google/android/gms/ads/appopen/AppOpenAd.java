// Stand-in for Google Mobile Ads' AppOpenAd (com.google.android.gms:play-services-ads), which is not built here.
// load answers through the given callback on the main looper: an ad for the unit while a network is connected,
// a LoadAdError otherwise. show puts the ad on screen over the activity; click() and close() stand for the
// user's taps on the ad on screen (showing() hands it out) and answer through its FullScreenContentCallback.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAdsNetwork;

public class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private static AppOpenAd onScreen;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean used;

    private AppOpenAd() {
    }

    /**
     * orientation is ignored here; the SDK loads the ad for that orientation.
     */
    public static void load(final Context context, final String adUnitId, final AdRequest request,
                            final int orientation, final AppOpenAdLoadCallback callback) {
        MobileAdsNetwork.answer(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || request == null) {
                    callback.onAdFailedToLoad(new LoadAdError(AdError.ERROR_CODE_INVALID_REQUEST, "invalid request"));
                } else if (!MobileAdsNetwork.isConnected(context)) {
                    callback.onAdFailedToLoad(new LoadAdError(AdError.ERROR_CODE_NETWORK_ERROR, "network unavailable"));
                } else {
                    callback.onAdLoaded(new AppOpenAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(final Activity activity) {
        MobileAdsNetwork.answer(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (used || activity == null || activity.isFinishing() || onScreen != null) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(AdError.ERROR_CODE_INVALID_REQUEST,
                                used ? "ad already shown" : "cannot show the ad now"));
                    }
                    return;
                }
                used = true;
                onScreen = AppOpenAd.this;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
            }
        });
    }

    /** The ad on screen now, or null. */
    public static AppOpenAd showing() {
        return onScreen;
    }

    /** The user taps the ad on screen. */
    public void click() {
        MobileAdsNetwork.answer(new Runnable() {
            @Override
            public void run() {
                if (onScreen == AppOpenAd.this && fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdClicked();
                }
            }
        });
    }

    /** The user closes the ad on screen. */
    public void close() {
        MobileAdsNetwork.answer(new Runnable() {
            @Override
            public void run() {
                if (onScreen != AppOpenAd.this) {
                    return;
                }
                onScreen = null;
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
