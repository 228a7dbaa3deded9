// Stand-in for AppLovin MAX (com.applovin.mediation.ads), an ad service that can't be had here: an interstitial
// ad unit (see FullscreenAd for how it loads and shows).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
