// Stand-in for the maker's second ad mediation SDK (com.appsflyer.ad.mediation.misc), an ad service that can't be
// had here. It keeps the network priorities and the icon config it is handed. An interstitial or rewarded video
// is there once a priority list names a network and a listener is set (it "loads" from the first network, on the
// main looper); has* answers from that, show* plays it through the listener and loads the next one.
// It reports through the listener methods its callers treat that way: a loaded ad through onPlacementReady /
// onRewardClosed (the callers mark the placement ready there), a closed one through onPlacementExpired /
// onRewardExpired, the reward through onRewardReady.
package com.appsflyer.ad.mediation.misc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import mediation.InterstitialPlacement;
import mediation.PlacementListener;
import mediation.RewardListener;
import mediation.RewardPlacement;

public class MediationMiscSdk {
    private static final String TAG = "MediationMiscSdk-stub";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static JSONArray sdkPriority;
    private static JSONArray interstitialPriority;
    private static JSONArray iconAdConfig;
    private static PlacementListener interstitialListener;
    private static RewardListener videoListener;
    private static boolean interstitialLoaded;
    private static boolean videoLoaded;

    public static void setSdkPriority(JSONArray priority) {
        sdkPriority = priority;
        loadVideo();
    }

    public static void setAdsInterstitialPriority(JSONArray priority) {
        interstitialPriority = priority;
        loadInterstitial();
    }

    public static void setIconAdConfig(JSONArray config) {
        iconAdConfig = config;
    }

    public static JSONArray getSdkPriority() {
        return sdkPriority;
    }

    public static JSONArray getIconAdConfig() {
        return iconAdConfig;
    }

    public static void setMiscInterstitialAdListener(PlacementListener listener) {
        interstitialListener = listener;
        loadInterstitial();
    }

    public static void setMiscVideoAdListener(RewardListener listener) {
        videoListener = listener;
        loadVideo();
    }

    public static boolean hasInterstitialAd(String placementId) {
        return interstitialLoaded;
    }

    public static boolean hasRewardedVideoAd(String placementId) {
        return videoLoaded;
    }

    public static void showInterstitialAd(final String placementId) {
        if (!interstitialLoaded) {
            Log.w(TAG, "no interstitial to show for " + placementId);
            return;
        }
        interstitialLoaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                interstitialListener.onPlacementExpired(new MiscInterstitial(placementId));
                loadInterstitial();
            }
        });
    }

    public static void showRewardedVideoAd(final String placementId) {
        if (!videoLoaded) {
            Log.w(TAG, "no rewarded video to show for " + placementId);
            return;
        }
        videoLoaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                MiscVideo video = new MiscVideo(placementId);
                videoListener.onRewardReady(video);
                videoListener.onRewardExpired(video);
                loadVideo();
            }
        });
    }

    private static String firstNetwork(JSONArray priority) {
        if (priority == null || priority.length() == 0) {
            return null;
        }
        return String.valueOf(priority.opt(0));
    }

    private static void loadInterstitial() {
        final String network = firstNetwork(interstitialPriority);
        if (network == null || interstitialListener == null || interstitialLoaded) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                interstitialLoaded = true;
                interstitialListener.onPlacementReady(new MiscInterstitial(network));
            }
        });
    }

    private static void loadVideo() {
        final String network = firstNetwork(sdkPriority);
        if (network == null || videoListener == null || videoLoaded) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                videoLoaded = true;
                videoListener.onRewardClosed(new MiscVideo(network));
            }
        });
    }

    private static class MiscInterstitial extends InterstitialPlacement {
        MiscInterstitial(String placementId) {
            super(null, placementId);
        }

        @Override
        public boolean canShow() {
            return hasInterstitialAd(getPlacementId());
        }

        @Override
        public void loadAd(String placementId) {
            showInterstitialAd(placementId);
        }
    }

    private static class MiscVideo extends RewardPlacement {
        MiscVideo(String placementId) {
            super(null, placementId);
        }

        @Override
        public boolean canShow() {
            return hasRewardedVideoAd(getPlacementId());
        }

        @Override
        public void loadAd(String placementId) {
            showRewardedVideoAd(placementId);
        }
    }
}
