/*
 * Wraps one shared rewarded ad. Callers set an ad unit id, then supply an activity so loadAd can
 * create and load the ad, and call show with a placement once isReady returns true. The listener
 * built in loadAd forwards each ad event to the optional BannerListener, tagged with the static
 * placementId from the latest show. It reloads after the ad is hidden and schedules reloads with
 * doubling delays after load or display failures. isReady also restarts a load when an ad was
 * displayed but not hidden within 45 seconds.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import ad.revenue.RewardedAd;
import app.AppContextProvider;
import codec.StringDecoder;

import java.util.concurrent.TimeUnit;

public class BannerHelper {

    private static final BannerHelper INSTANCE = new BannerHelper();
    /**
     * Static and written only by show, so every listener callback reports the placement of the
     * most recent successful show, not the one in effect when the ad loaded.
     */
    public static String placementId = "";
    /**
     * Null until loadAd passes its guards; show, isReady, retryRunnable and onAdHidden each check
     * it for null before use.
     */
    private RewardedAd ad;
    private String adUnitId = "";
    /**
     * Exponent for the next retry delay; set back to zero whenever an ad loads, displays or is
     * hidden.
     */
    private int retryAttempt = 0;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Display time in milliseconds, zero while no ad is on screen; isReady uses it to spot an ad
     * that displayed but never reported being hidden.
     */
    private long lastShownTime = 0;
    private BannerListener callback = null;

    /**
     * Posted by scheduleRetry; reloads whichever ad object is current when it fires and does
     * nothing if loadAd never created one.
     */
    private final Runnable retryRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (ad != null) {
                        ad.load();
                    }
                }
            };

    public static BannerHelper getInstance() {
        return INSTANCE;
    }

    private BannerHelper() {
    }

    /**
     * Records the placement before showing so listener callbacks fired during the show carry it;
     * nothing happens when no ad is ready.
     */
    public void show(String placementId) {
        if (isReady(placementId)) {
            BannerHelper.placementId = placementId;
            ad.showWithPlacement(placementId);
        }
    }

    /**
     * Stores the id without loading, unlike setAdUnitId; a later withActivity call reads this id
     * to start the load.
     */
    public BannerHelper withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Creates and loads the ad at once, so the ad unit id must already be set or loadAd logs and
     * returns.
     */
    public BannerHelper withActivity(Activity activity) {
        loadAd(activity);
        return this;
    }

    /**
     * Ignores empty ids and the id already in use, so repeated calls with the same value do not
     * start a second load; a new id loads against the activity returned by AppContextProvider.
     */
    public BannerHelper setAdUnitId(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            StringDecoder.decode(new byte[]{}, "");
            return this;
        }

        if (TextUtils.equals(adUnitId, this.adUnitId)) {
            StringDecoder.decode(new byte[]{}, "");
            return this;
        }

        this.adUnitId = adUnitId;
        StringDecoder.decode(new byte[]{}, "");

        loadAd(AppContextProvider.getCurrentActivity());

        return this;
    }

    public boolean isReady(String placementId) {
        if (ad == null) {
            return false;
        } else if (ad.isReady()) {
            return true;
        } else {
            // Kiểm tra nếu quảng cáo bị đơ quá 45 giây
            if (lastShownTime > 0
                    && System.currentTimeMillis() - lastShownTime > 45 * 1000) {
                lastShownTime = 0;
                ad.load();
            }
            return false;
        }
    }

    private void resetRetryAttempt() {
        this.retryAttempt = 0;
    }

    public BannerHelper setCallback(BannerListener callback) {
        this.callback = callback;
        return this;
    }

    // Exponential backoff in seconds, capped at 2^9
    private void scheduleRetry() {
        // Worked delays: counters 0 through 9 wait 1, 2, 4 up to 512 seconds. After the tenth call
        // the counter is 10, so it is pulled back to 9 and every later retry waits 512,000 ms
        // until a reset.
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));
        // Each call posts another delayed run of the same runnable on the main thread handler.
        AppContextProvider.getMainHandler().postDelayed(retryRunnable, delayMillis);
        retryAttempt++;
    }

    /**
     * Each of the three guards returns before the ad field is replaced, leaving any previously
     * created ad in place. The listener is attached before load so the load result reaches it.
     * Exceptions thrown here are printed and swallowed.
     */
    private void loadAd(Activity activity) {
        try {
            if (TextUtils.isEmpty(adUnitId)) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                return;
            }

            if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                return;
            }

            if (activity == null || activity.isFinishing()) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                return;
            }

            this.ad = RewardedAd.getInstance(adUnitId, activity);

            this.ad.setRewardedListener(
                    new MaxRewardedAdListener() {
                        @Override
                        public void onAdClicked(MaxAd ad) {
                            if (callback != null) {
                                callback.onAdClicked(placementId);
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                            // Display failures schedule a reload but, unlike load failures, are
                            // not forwarded to the callback.
                            scheduleRetry();
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            lastShownTime = System.currentTimeMillis();
                            if (callback != null) {
                                callback.onAdDisplayed(placementId);
                            }
                            resetRetryAttempt();
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            // Clearing the timestamp here keeps isReady's 45-second check from
                            // firing once the ad has closed normally.
                            lastShownTime = 0;
                            if (callback != null) {
                                callback.onAdHidden(placementId);
                            }
                            resetRetryAttempt();
                            // Qualified with BannerHelper.this because the parameter named ad
                            // hides the field; reloading here prepares the next ad as soon as one
                            // closes.
                            if (BannerHelper.this.ad != null) {
                                BannerHelper.this.ad.load();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(final String adUnitId, MaxError error) {
                            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getMessage());
                            // The callback is told first, then a backoff reload is scheduled.
                            if (callback != null) {
                                callback.onAdLoadFailed(placementId);
                            }
                            scheduleRetry();
                        }

                        @Override
                        public void onAdLoaded(final MaxAd ad) {
                            if (callback != null) {
                                callback.onAdLoaded(placementId);
                            }
                            resetRetryAttempt();
                        }

                        @Override
                        public void onRewardedVideoStarted(MaxAd ad) {
                        }

                        @Override
                        public void onRewardedVideoCompleted(MaxAd ad) {
                        }

                        @Override
                        public void onUserRewarded(MaxAd ad, MaxReward reward) {
                            if (callback != null) {
                                callback.onAdRewarded(placementId);
                            }
                        }
                    });

            this.ad.load();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
