/*
 * Manages one shared interstitial ad. Callers set an ad unit id, then supply an activity so loadAd
 * can build and load a fresh InterstitialAd, and call show with a placement once isReady is true.
 * The listener forwards events to the optional BannerListener, tagged with the static placementId
 * from the latest show. It reloads after the ad is hidden and retries failed loads or displays
 * with doubling delays. The time of each display and each close is kept in lastAdTime and exposed
 * through getLastAdTime.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import ad.revenue.InterstitialAd;
import app.AppContextProvider;
import codec.StringDecoder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RequestStore {
    private InterstitialAd ad;
    /**
     * Epoch milliseconds of the most recent display or close, zero until either has happened.
     */
    private long lastAdTime = 0;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    private BannerListener callback = null;
    private String adUnitId = "";
    private int retryAttempt = 0;

    private static final RequestStore INSTANCE = new RequestStore();
    /**
     * Written only by show; listener callbacks read it, so they report the placement of the latest
     * show.
     */
    public static String placementId = "";

    /**
     * Posted by scheduleRetry; reloads whichever ad object is current when it fires, and does
     * nothing while none exists.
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

    private RequestStore() {}

    private void resetRetryAttempt() {
        this.retryAttempt = 0;
    }

    public static RequestStore getInstance() {
        return INSTANCE;
    }

    /**
     * Loads at once, so withAdUnitId must come first or loadAd logs and returns.
     */
    public RequestStore withActivity(Activity activity) {
        loadAd(activity);
        return this;
    }

    /**
     * Called from the display and hide callbacks; public, so callers can also stamp the time.
     */
    public void recordShowTime() {
        lastAdTime = new Date().getTime();
    }

    /**
     * Only stores the id; no load starts until withActivity is called.
     */
    public RequestStore withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    // Exponential backoff in seconds, capped at 2^9
    private void scheduleRetry() {
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        // Delays run 1, 2, 4 up to 512 seconds for counters 0 through 9. Once the counter passes 9
        // it is clamped, so retries settle at 512,000 ms until a load, display or hide resets it.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));
        AppContextProvider.getMainHandler().postDelayed(retryRunnable, delayMillis);
        retryAttempt++;
    }

    /**
     * Reports only the SDK readiness of the current ad; unlike BannerHelper, it does not reload an
     * ad that stays on screen too long.
     */
    public boolean isReady(String placementId) {
        if (ad == null) {
            return false;
        }
        if (ad.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Empty ids and the id already in use are ignored, so only a changed id triggers a load, using
     * the activity from AppContextProvider.
     */
    public RequestStore setAdUnitId(String adUnitId) {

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

    public void show(String placementId) {
        if (isReady(placementId)) {
            RequestStore.placementId = placementId;
            ad.showWithPlacement(placementId);
        }
    }

    public long getLastAdTime() {
        return lastAdTime;
    }

    public RequestStore setCallback(BannerListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike BannerHelper, exceptions are not caught here. Each pass through the guards builds a
     * new InterstitialAd and replaces the field. The listener is attached before load so the first
     * load result is delivered to it.
     */
    private void loadAd(Activity activity) {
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

        this.ad = new InterstitialAd(adUnitId, activity);

        this.ad.setAdListener(
                new MaxAdListener() {


                    @Override
                    public void onAdLoaded(final MaxAd ad) {
                        if (callback != null) {
                            callback.onAdLoaded(placementId);
                        }
                        resetRetryAttempt();
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, MaxError error) {
                        Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());

                        // Load failures reach the callback and then schedule a backoff reload.
                        if (callback != null) {
                            callback.onAdLoadFailed(placementId);
                        }
                        scheduleRetry();
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        if (callback != null) {
                            callback.onAdDisplayed(placementId);
                        }
                        recordShowTime();
                        resetRetryAttempt();
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        if (callback != null) {
                            callback.onAdClicked(placementId);
                        }
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // Resets the backoff and starts the next load before telling the callback.
                        // It then stamps the close time, overwriting the display time recorded
                        // earlier.
                        resetRetryAttempt();
                        // Qualified with RequestStore.this because the parameter named ad hides
                        // the field.
                        if (RequestStore.this.ad != null) {
                            RequestStore.this.ad.load();
                        }
                        if (callback != null) {
                            callback.onAdHidden(placementId);
                        }
                        recordShowTime();
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        // Display failures only log and retry; the callback is not told.
                        Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                        scheduleRetry();
                    }
                });

        this.ad.load();
    }

}
