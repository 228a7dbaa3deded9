/*
 * Sits between app code and the ad layer as one shared instance: init installs listeners on
 * TaskManager and the helper objects, and show, load and readiness calls go to TaskManager by
 * placement name. Listener events go to three optional AdCallback fields and are logged as
 * analytics events through sendAdEvent. The rewardPending flag links the calls: a show that finds
 * no task sends a request instead, and the next ready placement is then reported to rewardCallback
 * as rewarded. The three apply*Config methods each take remote JSON at most once, guarded by their
 * loaded flags. Call init before any show, since listeners are installed only there.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appsflyer.SdkLog;
import com.appsflyer.SdkSettings;
import com.appsflyer.ReportLog;
import com.appsflyer.ad.mediation.misc.MediationMiscSdk;

import app.analytics2.AnalyticsSdk;

import callback.AdCallback;

import ads.BannerHelper;
import ads.InterstitialHelper;
import ads.RequestStore;

import mediation.InterstitialPlacement;
import mediation.PlacementListener;
import mediation.RewardListener;
import mediation.RewardPlacement;

import codec.StringDecoder;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsController {

    /**
     * Decoded once when the class loads and used as the log tag by the three apply*Config methods.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Set only after applyRewardedConfig hands a non-empty array to TaskManager. From then on that
     * method returns early, so later configs are ignored for the life of the singleton.
     */
    private boolean priorityConfigLoaded = false;
    /**
     * Set after a non-empty icon array is applied; blocks later applyIconConfig calls.
     */
    private boolean iconConfigLoaded = false;
    /**
     * Set after a non-empty array reaches loadRequestsFromJson; blocks later
     * applyInterstitialConfig calls.
     */
    private boolean interstitialConfigLoaded = false;
    // set when a rewarded show falls back to requesting a new ad
    private boolean rewardPending = false;
    /**
     * Created eagerly when the class loads; the private constructor stops other instances, so all
     * flags and callbacks are shared process-wide.
     */
    private static final AdsController INSTANCE = new AdsController();
    /**
     * Each callback may be null, and every forwarding site checks for null first. The fields are
     * read when an event arrives, so a setter can run before or after init.
     */
    private AdCallback bannerCallback = null;
    private AdCallback interstitialCallback = null;
    private AdCallback rewardCallback = null;
    /**
     * Milliseconds since the epoch of the last ready or failed placement event; stays 0 until the
     * first one.
     */
    private long lastUpdateTime = 0;

    private AdsController(){
    }

    public static AdsController getInstance() {
        return INSTANCE;
    }

    /**
     * Order matters: reporting is set up first, then the task listener, the request listener and
     * the banner helper. Events that come before the listeners are installed are not forwarded.
     */
    public void init(Activity activity, ViewGroup bannerAdLayout) {
        ReportLog.init(activity);
        initInterstitialAds(activity);
        initRewardedAds(activity);
        initBanner(activity, bannerAdLayout);
    }

    /**
     * Clearing the flag means a placement that gets ready from this explicit load reaches
     * interstitialCallback only, and is not reported as a reward.
     */
    public void loadAd(String placement) {
        rewardPending = false;
        TaskManager.getInstance().sendRequest(placement);
    }

    public void showAd(String placement) {
        sendAdEvent(StringDecoder.decode(new byte[]{}, ""), null, null, placement);

        // If a task is available it is shown at once. If not, a request is sent and rewardPending
        // makes the next onPlacementReady report rewarded and then ready to rewardCallback.
        if (TaskManager.getInstance().isTaskAvailable(placement)) {
            //there is available ad
            TaskManager.getInstance().sendTask(placement);
        }
        else {
            //request new ad
            rewardPending = true;
            TaskManager.getInstance().sendRequest(placement);
        }
    }

    /**
     * Every event from this helper is passed unchanged to bannerCallback, or dropped if none is
     * set.
     */
    private void initBanner(Activity activity, ViewGroup bannerAdLayout) {
        InterstitialHelper.getInstance().setListener(new AdCallback() {
            @Override
            public void onAdClosed(String network) {
                if (bannerCallback != null)
                    bannerCallback.onAdClosed(network);
            }

            @Override
            public void onAdFailed(String network) {
                if (bannerCallback != null)
                    bannerCallback.onAdFailed(network);
            }

            @Override
            public void onAdReady(String network) {
                if (bannerCallback != null)
                    bannerCallback.onAdReady(network);
            }

            @Override
            public void onAdExpired(String network) {
                if (bannerCallback != null)
                    bannerCallback.onAdExpired(network);
            }

            @Override
            public void onAdClicked(String network) {
                if (bannerCallback != null)
                    bannerCallback.onAdClicked(network);
            }

            @Override
            public void onAdRewarded(String network) {
                if (bannerCallback != null)
                    bannerCallback.onAdRewarded(network);
            }
        }).init(activity, bannerAdLayout);
    }

    /**
     * The caller's string goes into the fourth argument of sendAdEvent, so it is stored under the
     * network property key. The event slot gets the decoded constant.
     */
    public void logAdEvent(String event) {
        sendAdEvent(StringDecoder.decode(new byte[]{}, ""), null, null, event);
    }

    /**
     * Same show-or-request logic as showAd, but no analytics event is logged first.
     */
    public void showRewardedAd(String placement) {
        if (TaskManager.getInstance().isTaskAvailable(placement)) {
            //there is available ad
            TaskManager.getInstance().sendTask(placement);
        }
        else {
            //request new ad
            rewardPending = true;
            TaskManager.getInstance().sendRequest(placement);
        }
    }

    /**
     * Checks request availability only, not task availability.
     */
    public boolean isInterstitialReady(String placement) {
        return TaskManager.getInstance().isRequestAvailable(placement);
    }

    /**
     * True when either a task or a request is available for the placement; both are checked
     * through TaskManager.
     */
    public boolean isAnyAdReady(String placement) {
        return TaskManager.getInstance().isTaskAvailable(placement) || isInterstitialReady(placement);
    }

    public void logRewardEvent(String event) {
        sendAdEvent(StringDecoder.decode(new byte[]{}, ""), null, null, event);
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding of placement events.
     */
    public void setInterstitialCallback(AdCallback callback) {
        interstitialCallback = callback;
    }

    public void setBannerCallback(AdCallback callback) {
        bannerCallback = callback;
    }

    public void setRewardCallback(AdCallback callback) {
        rewardCallback = callback;
    }

    public void setAdCount(int adCount) {
        InterstitialHelper.getInstance().setAdCount(adCount);
    }

    /**
     * Releases the same helper that initBanner gave a listener and layout.
     */
    public void release() {
        InterstitialHelper.getInstance().release();
    }

    /**
     * Runs in this order: log the raw string, return on empty input or once already loaded, parse,
     * then continue only if remote config is enabled and both keys are present. For example, an
     * empty rewarded array with a non-empty mediation array still sets the mediation priority but
     * leaves the flag false, so the next call runs again.
     */
    public void applyRewardedConfig(String pConfig) {
        StringDecoder.decode(new byte[]{}, "");
        SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + pConfig);

        // TextUtils.isEmpty is true for both null and "", so null input returns here without
        // parsing.
        if (TextUtils.isEmpty(pConfig))
            return;

        if (priorityConfigLoaded)
            return;

        try {
            JSONObject json = new JSONObject(pConfig);

            if (SdkSettings.remoteAdConfig() && json.has(StringDecoder.decode(new byte[]{}, "")) && json.has(StringDecoder.decode(new byte[]{}, ""))
            ) {
                // optJSONArray gives null when a key's value is not an array, which is why both
                // results are null-checked below.
                JSONArray jsonArrayRewarded = json.optJSONArray(StringDecoder.decode(new byte[]{}, ""));
                JSONArray jsonArrayMediation = json.optJSONArray(StringDecoder.decode(new byte[]{}, ""));

                if (jsonArrayRewarded != null && jsonArrayRewarded.length() > 0) {
                    StringDecoder.decode(new byte[]{}, "");
                    TaskManager.getInstance().loadTasksFromJson(jsonArrayRewarded);
                    // Only the rewarded array sets the guard; the mediation array never does.
                    priorityConfigLoaded = true;
                }

                if (jsonArrayMediation != null && jsonArrayMediation.length() > 0) {
                    StringDecoder.decode(new byte[]{}, "");
                    MediationMiscSdk.setSdkPriority(jsonArrayMediation);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Same structure as applyRewardedConfig, but the first array goes to loadRequestsFromJson and
     * the second sets the interstitial mediation priority.
     */
    public void applyInterstitialConfig(String pConfig) {
        StringDecoder.decode(new byte[]{}, "");
        SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + pConfig);

        if (TextUtils.isEmpty(pConfig))
            return;

        if (interstitialConfigLoaded)
            return;

        try {
            JSONObject json = new JSONObject(pConfig);

            if (SdkSettings.remoteAdConfig() && json.has(StringDecoder.decode(new byte[]{}, "")) && json.has(StringDecoder.decode(new byte[]{}, ""))
            ) {
                JSONArray jsonArrayInterstitial = json.optJSONArray(StringDecoder.decode(new byte[]{}, ""));
                JSONArray jsonArrayInterstitialMediation = json.optJSONArray(StringDecoder.decode(new byte[]{}, ""));

                if (jsonArrayInterstitial != null && jsonArrayInterstitial.length() > 0) {
                    StringDecoder.decode(new byte[]{}, "");
                    TaskManager.getInstance().loadRequestsFromJson(jsonArrayInterstitial);
                    interstitialConfigLoaded = true;
                }

                if (jsonArrayInterstitialMediation != null && jsonArrayInterstitialMediation.length() > 0) {
                    StringDecoder.decode(new byte[]{}, "");
                    MediationMiscSdk.setAdsInterstitialPriority(jsonArrayInterstitialMediation);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Needs only one key. The guard is set only when a non-empty array is actually passed to
     * setIconAdConfig.
     */
    public void applyIconConfig(String pConfig) {
        StringDecoder.decode(new byte[]{}, "");
        SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + pConfig);

        if (TextUtils.isEmpty(pConfig))
            return;

        if (iconConfigLoaded)
            return;

        try {
            JSONObject json = new JSONObject(pConfig);

            if (SdkSettings.remoteAdConfig() && json.has(StringDecoder.decode(new byte[]{}, ""))
            ) {
                JSONArray jsonArrayIcon = json.optJSONArray(StringDecoder.decode(new byte[]{}, ""));

                if (jsonArrayIcon != null && jsonArrayIcon.length() > 0) {
                    StringDecoder.decode(new byte[]{}, "");
                    MediationMiscSdk.setIconAdConfig(jsonArrayIcon);
                    iconConfigLoaded = true;
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Gives BannerHelper the activity and installs TaskManager's task listener, whose events go
     * only to rewardCallback.
     */
    private void initInterstitialAds(Activity activity) {
        BannerHelper.getInstance().withActivity(activity);

        TaskManager.getInstance().setTaskListener(new RewardListener() {
            @Override
            public void onRewardReady(RewardPlacement placement) {
                // A ready task is logged and reported as onAdRewarded; this listener never calls
                // onAdReady.
                sendAdEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), placement.getAdUnitId(), placement.getNetwork());

                if (rewardCallback != null) {
                    rewardCallback.onAdRewarded(placement.getNetwork());
                }
            }

            @Override
            public void onRewardFailed(RewardPlacement placement) {
                if (rewardCallback != null) {
                    rewardCallback.onAdFailed(placement.getNetwork());
                }

                // Runs after rewardCallback is notified, and whether or not a callback is set.
                RequestStore.getInstance().recordShowTime();
            }

            @Override
            public void onRewardExpired(RewardPlacement placement) {
                if (rewardCallback != null) {
                    rewardCallback.onAdExpired(placement.getNetwork());
                }
            }

            @Override
            public void onRewardClosed(RewardPlacement placement) {
                sendAdEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), placement.getAdUnitId(), placement.getNetwork());

                if (rewardCallback != null) {
                    rewardCallback.onAdClosed(placement.getNetwork());
                }
            }
        });
    }

    /**
     * Gives RequestStore the activity and installs TaskManager's request listener, which serves
     * both the interstitial flow and the fallback path of a rewarded show.
     */
    private void initRewardedAds(Activity activity) {
        RequestStore.getInstance().withActivity(activity);

        TaskManager.getInstance().setRequestListener(new PlacementListener() {
            @Override
            public void onPlacementReady(InterstitialPlacement placement) {
                if (rewardPending) {
                    sendAdEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), placement.getAdUnitId(), placement.getNetwork());

                    if (rewardCallback != null) {
                        // Rewarded is sent before ready for the fallback case.
                        rewardCallback.onAdRewarded(placement.getNetwork());
                        rewardCallback.onAdReady(placement.getNetwork());
                    }
                    // Cleared so only the first ready placement after a fallback counts as a
                    // reward.
                    rewardPending = false;
                }
                // interstitialCallback is told about every ready placement, fallback or not.
                if (interstitialCallback != null) {
                    interstitialCallback.onAdReady(placement.getNetwork());
                }

                // Ready and failed events update the timestamp; expired events do not.
                updateTimestamp();
            }

            @Override
            public void onPlacementFailed(InterstitialPlacement placement) {
                // A failure logs an event but leaves rewardPending set, so a later ready placement
                // still counts as the reward.
                if (rewardPending) {
                    sendAdEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), placement.getAdUnitId(), placement.getNetwork());
                }
                if (interstitialCallback != null) {
                    interstitialCallback.onAdFailed(placement.getNetwork());
                }

                updateTimestamp();
            }

            @Override
            public void onPlacementExpired(InterstitialPlacement placement) {
                if (interstitialCallback != null) {
                    interstitialCallback.onAdExpired(placement.getNetwork());
                }
            }
        });
    }

    /**
     * Builds an outer JSON object holding a constant field and a properties object. The properties
     * always contain the event, and the ad type, placement and network only when they are non-null
     * and non-empty. Any exception is printed and swallowed, so analytics errors never reach
     * callers.
     */
    private void sendAdEvent(String event, String adType, String placement, String network) {
        try {
            JSONObject pJson = new JSONObject();
            JSONObject pPropertiesJson = new JSONObject();
            pPropertiesJson.put(StringDecoder.decode(new byte[]{}, ""), event);

            if (!TextUtils.isEmpty(adType)) {
                pPropertiesJson.put(StringDecoder.decode(new byte[]{}, ""), adType);
            }

            if (!TextUtils.isEmpty(placement)) {
                pPropertiesJson.put(StringDecoder.decode(new byte[]{}, ""), placement);
            }
            if (!TextUtils.isEmpty(network)) {
                pPropertiesJson.put(StringDecoder.decode(new byte[]{}, ""), network);
            }
            pJson.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            pJson.put(StringDecoder.decode(new byte[]{}, ""), pPropertiesJson);

            AnalyticsSdk.trackJsonObject(StringDecoder.decode(new byte[]{}, ""), pJson);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updateTimestamp() {
        // Wall-clock milliseconds, taken from a new Date.
        lastUpdateTime = new Date().getTime();
    }

    /**
     * Returns 0 until a placement has become ready or failed.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
