/*
 * Keeps one MAX banner, built as ad.revenue.BannerAd, for the layout passed to init, and passes
 * its load, failure, click and hide events on to the AdCallback set beforehand. init replaces any
 * banner it held through release, attaches the new one and loads it only when the ad count is
 * positive. setAdCount may come before or after init, since applyAdCount does nothing until a
 * banner exists. The unit id and listener are set through the chained setters before init.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import ad.revenue.BannerAd;
import app.AppContextProvider;
import callback.AdCallback;
import codec.StringDecoder;

/**
 * The banner of AdsController: an ad.revenue.BannerAd on the layout it is given. The ad count says whether
 * the banner is wanted: above 0 it shows and refreshes, at 0 or below it is hidden and stops refreshing.
 */
public class InterstitialHelper {

    private static final InterstitialHelper INSTANCE = new InterstitialHelper();
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    private BannerAd banner;
    private AdCallback listener;
    private String adUnitId = "";
    /**
     * Starts at 1, so a banner set up before any setAdCount call is shown and loaded.
     */
    private int adCount = 1;

    private InterstitialHelper() {
    }

    public static InterstitialHelper getInstance() {
        return INSTANCE;
    }

    public InterstitialHelper setListener(AdCallback listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialHelper withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public void init(Activity activity, ViewGroup bannerLayout) {
        // Recorded before the checks, so the activity is remembered even when init returns early.
        AppContextProvider.setCurrentActivity(activity);
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (activity == null || activity.isFinishing() || bannerLayout == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Destroys the previous banner first, so a second init call also tells the listener that
        // the old banner expired.
        release();
        banner = new BannerAd(adUnitId, activity);
        banner.setAdListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdReady(ad.getNetworkName());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Reports the ad unit id here, since a load failure has no MaxAd; the other
                // callbacks report the network name.
                if (listener != null) {
                    listener.onAdFailed(adUnitId);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (listener != null) {
                    listener.onAdFailed(ad.getNetworkName());
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(ad.getNetworkName());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClosed(ad.getNetworkName());
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        // A FrameLayout gets full width and wrapped height through attachTo; any other ViewGroup
        // just adds the view with its own layout params.
        if (bannerLayout instanceof FrameLayout) {
            banner.attachTo((FrameLayout) bannerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            bannerLayout.addView(banner.getView());
        }
        // Sets visibility and refresh before the first load, so a count of 0 leaves the banner
        // hidden, paused and never loaded.
        applyAdCount();
        if (adCount > 0) {
            banner.load();
        }
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
        // Example: setAdCount(0) hides the banner and pauses refresh, and setAdCount(2) shows it
        // and resumes refresh, without a new load call.
        applyAdCount();
    }

    private void applyAdCount() {
        if (banner == null) {
            return;
        }
        if (adCount > 0) {
            banner.getView().setVisibility(View.VISIBLE);
            banner.resumeAutoRefresh();
        } else {
            banner.getView().setVisibility(View.GONE);
            banner.pauseAutoRefresh();
        }
    }

    /** Takes the banner off its layout and stops it; the listener hears that the banner expired. */
    public void release() {
        if (banner == null) {
            return;
        }
        banner.destroy();
        // Cleared before the callback, so a listener that calls back in sees no banner.
        banner = null;
        if (listener != null) {
            listener.onAdExpired(adUnitId);
        }
    }
}
