/*
 * Holds one wrapper per ad unit ID in a static map, each wrapping the MaxRewardedAd returned by
 * the SDK's getInstance. Every rewarded callback goes to an optional caller-set listener, and paid
 * revenue goes to an optional revenue listener. On display, hide, click, user reward and paid
 * revenue the ad is also handed to AdRevenueReporter.trackAdRevenue after the caller's listener.
 * Callers get the wrapper through getInstance, set listeners, load, check isReady, and then show.
 */
package ad.revenue;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;

import codec.StringDecoder;

public class RewardedAd {

    /**
     * Keyed by ad unit ID, with no removal, so each wrapper lives as long as the class. The
     * Activity passed on the first call for an ID is the one its ad is built with.
     */
    private static final Map<String, RewardedAd> instances = new HashMap<>();
    /**
     * Because wrappers are shared per ID, each setRewardedListener call replaces the listener set
     * by any earlier caller for that ID.
     */
    private MaxRewardedAdListener rewardedListener;
    private MaxAdRevenueListener revenueListener;
    private MaxRewardedAd rewardedAd;

    public void show() {
        // Readiness is not checked here, so callers use isReady before showing.
        rewardedAd.showAd();
    }

    public static RewardedAd getInstance(String adUnitId, Activity activity) {
        // For example, getInstance("A", a1) builds and caches a wrapper. A later getInstance("A",
        // a2) returns that same wrapper and ignores a2, while getInstance("B", a2) builds a second
        // one.
        RewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd != null) {
            return rewardedAd;
        } else {
            RewardedAd value = new RewardedAd(adUnitId, activity);
            instances.put(adUnitId, value);
            return value;
        }
    }

    public void load() {
        rewardedAd.loadAd();
    }

    /**
     * Sets the listener for the rewarded ad.
     */
    public void setRewardedListener(MaxRewardedAdListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    /**
     * Sets the listener that is notified when the ad pays revenue.
     */
    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return rewardedAd.isReady();
    }

    public void showWithPlacement(String placement) {
        rewardedAd.showAd(placement);
    }

    /**
     * Private, so wrappers come only from getInstance and the map stays the only source of
     * instances.
     */
    private RewardedAd(String adUnitID, Activity activity) {
        // The ad comes from MaxRewardedAd.getInstance rather than a constructor, unlike the
        // interstitial wrapper.
        rewardedAd = MaxRewardedAd.getInstance(adUnitID, activity);
        // Installed once, and the delegate field is read on each event, so listener changes apply
        // from the next callback.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                if (rewardedListener!=null) {
                    rewardedListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (rewardedListener != null) {
                    rewardedListener.onAdDisplayed(ad);
                }
                // Display is tracked after the caller's listener has run.
                AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (rewardedListener!=null) {
                    rewardedListener.onAdHidden(ad);
                }
                // Hiding is tracked as well as forwarded.
                AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (rewardedListener!=null) {
                    rewardedListener.onAdClicked(ad);
                }
                // Clicks are tracked after being forwarded.
                AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (rewardedListener!=null) {
                    // Failures are forwarded only and never tracked.
                    rewardedListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (rewardedListener!=null) {
                    rewardedListener.onAdDisplayFailed(ad, error);
                }
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                if (rewardedListener!=null) {
                    // Video start and completion are forwarded only, with no tracking.
                    rewardedListener.onRewardedVideoStarted(ad);
                }
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
                if (rewardedListener!=null) {
                    rewardedListener.onRewardedVideoCompleted(ad);
                }
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                if (rewardedListener!=null) {
                    rewardedListener.onUserRewarded(ad, reward);
                }
                // The reward goes only to the caller's listener, and trackAdRevenue receives just
                // the ad.
                AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
            }
        });
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                // Runs after the caller's revenue listener, so an exception thrown there skips
                // this call.
                AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
            }
        });
    }

}
