// Stand-in for AppLovin MAX (com.applovin.mediation.ads), an ad service that can't be had here: one rewarded ad
// per ad unit (see FullscreenAd for how it loads and shows); closing it rewards the user with its demand's reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        listen(listener);
    }

    @Override
    void started(MaxAd ad) {
        listener.onRewardedVideoStarted(ad);
    }

    @Override
    void finished(MaxAd ad, MaxReward reward) {
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, reward);
    }
}
