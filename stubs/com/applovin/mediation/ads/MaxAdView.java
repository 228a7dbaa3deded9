// Stand-in for AppLovin MAX (com.applovin.mediation.ads), an ad service that can't be had here: a banner view.
// A load fills from MaxDemand on the main looper; a loaded ad is displayed (and pays) once the view is on screen;
// a tap is a click; while auto refresh is on, the next ad is loaded every 30 seconds.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxDemand;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    static final long REFRESH_MILLIS = 30000;
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayed;
    private boolean autoRefresh = true;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.removeCallbacks(refresh);
        main.post(new Runnable() {
            @Override
            public void run() {
                MaxDemand demand = MaxDemand.of(adUnitId);
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT, "invalid ad unit id"));
                } else if (demand == null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "no fill"));
                } else {
                    ad = new MaxAd(adUnitId, demand.networkName, demand.networkPlacement, demand.revenue);
                    displayed = false;
                    listener.onAdLoaded(ad);
                    display();
                }
                if (autoRefresh) {
                    main.postDelayed(refresh, REFRESH_MILLIS);
                }
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        main.removeCallbacks(refresh);
        main.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        main.removeCallbacks(refresh);
    }

    /** Stops the view for good: nothing more is loaded or told, and the listeners are let go. */
    public void destroy() {
        stopAutoRefresh();
        main.removeCallbacksAndMessages(null);
        ad = null;
        listener = null;
        revenueListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (ad == null || displayed || !isShown()) {
            return;
        }
        displayed = true;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
