/*
 * Wraps the RequestStore singleton as an InterstitialPlacement. The constructor installs a
 * BannerListener that turns a load into markReady plus onPlacementReady, a load failure into
 * onPlacementFailed and a hide into onPlacementExpired. Clicks, displays and rewards are ignored.
 * loadAd records the id and calls show on the store, and canShow reports isReady.
 */
package app.ads2;

import android.content.Context;

import ads.BannerListener;
import ads.RequestStore;

import mediation.InterstitialPlacement;

import codec.StringDecoder;

public class DefaultRequest extends InterstitialPlacement {

    public DefaultRequest(Context context, String placeMentId) {
        super(context, placeMentId);
        setAdUnitId(StringDecoder.decode(new byte[]{}, ""));

        // The callback is installed on a shared singleton, and the string each event carries is
        // ignored, so every event is reported as coming from this instance.
        RequestStore.getInstance().setCallback(new BannerListener() {
            @Override
            public void onAdLoaded(String s) {
                markReady();
                if (getListener() != null) {
                    getListener().onPlacementReady(DefaultRequest.this);
                }
            }

            @Override
            public void onAdLoadFailed(String s) {

                if (getListener() != null) {
                    getListener().onPlacementFailed(DefaultRequest.this);
                }
            }

            @Override
            public void onAdClicked(String s) {

            }

            @Override
            public void onAdDisplayed(String s) {

            }

            @Override
            public void onAdHidden(String s) {
                if (getListener() != null) {
                    getListener().onPlacementExpired(DefaultRequest.this);
                }
            }

            @Override
            public void onAdRewarded(String s) {

            }
        });
    }

    @Override
    public void loadAd(String placementId) {
        setPlacementId(placementId);

        RequestStore.getInstance().show(placementId);
    }

    @Override
    public boolean canShow() {
        return RequestStore.getInstance().isReady("");
    }
}
