// Stand-in for AppLovin MAX (com.applovin.mediation.ads), an ad service that can't be had here: what the
// interstitial and the rewarded ad share. A load fills from MaxDemand on the main looper; a show lays the ad
// over the activity's content, where a tap on the ad is a click and a tap on its close button (child 0) closes it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxDemand;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

abstract class FullscreenAd {
    private final String adUnitId;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private MaxReward loadedReward;
    private boolean loading;
    private View showing;

    FullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * A load here makes no ad request. It fills only from MaxDemand for this ad unit, on a later
     * pass of the main looper, whereas AppLovin MAX fetches the ad from its mediated networks.
     */
    public void loadAd() {
        if (loading || loaded != null) {
            return;
        }
        loading = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                MaxDemand demand = MaxDemand.of(adUnitId);
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT, "invalid ad unit id"));
                } else if (demand == null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "no fill"));
                } else {
                    loaded = new MaxAd(adUnitId, demand.networkName, demand.networkPlacement, demand.revenue);
                    loadedReward = demand.reward;
                    listener.onAdLoaded(loaded);
                }
            }
        });
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(final String placement) {
        // the ad is taken at once: isReady() is false from here on
        final MaxAd ad = showing == null && !activity.isFinishing() ? loaded : null;
        final MaxReward reward = loadedReward;
        final MaxAd notShown = loaded;
        if (ad != null) {
            loaded = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdDisplayFailed(notShown, new MaxError(MaxError.NOT_READY, "ad not ready"));
                    return;
                }
                // The shown ad is an empty FrameLayout laid over the activity's content with a
                // 48-pixel close view at its top end. No creative is drawn, unlike AppLovin MAX,
                // which renders the network's ad.
                FrameLayout view = new FrameLayout(activity);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(ad);
                    }
                });
                View close = new View(activity);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) showing.getParent()).removeView(showing);
                        showing = null;
                        finished(ad, reward);
                        listener.onAdHidden(ad);
                    }
                });
                view.addView(close, new FrameLayout.LayoutParams(48, 48, Gravity.END | Gravity.TOP));
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                showing = view;
                listener.onAdDisplayed(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                started(ad);
            }
        });
    }

    /** The ad is on screen. */
    void started(MaxAd ad) {
    }

    /** The ad was watched to its close. */
    void finished(MaxAd ad, MaxReward reward) {
    }
}
