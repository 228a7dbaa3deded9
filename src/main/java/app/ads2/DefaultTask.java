/*
 * Wraps the BannerHelper singleton as a RewardPlacement. The constructor installs a BannerListener
 * that maps a load to markReady followed by onRewardClosed, a load failure to onRewardFailed, a
 * hide to onRewardExpired and a reward to onRewardReady, each reported with this object as source.
 * Clicks and displays are ignored. loadAd stores the id and calls show, and canShow defers to
 * isReady.
 */
package app.ads2;

import android.content.Context;

import ads.BannerHelper;
import ads.BannerListener;

import mediation.RewardPlacement;

import codec.StringDecoder;

public class DefaultTask extends RewardPlacement {


    public DefaultTask(final Context mContext, String placeMentId) {
        super(mContext, placeMentId);
        setAdUnitId(StringDecoder.decode(new byte[]{}, ""));

        BannerHelper.getInstance().setCallback(new BannerListener() {
            @Override
            public void onAdLoaded(String s) {
                // markReady runs before the listener is told, so the base class's ready state is
                // already set when the listener reacts.
                markReady();
                if (getListener() != null) {
                    getListener().onRewardClosed(DefaultTask.this);
                }
            }

            @Override
            public void onAdLoadFailed(String s) {

                if (getListener() != null) {
                    getListener().onRewardFailed(DefaultTask.this);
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
                    getListener().onRewardExpired(DefaultTask.this);
                }
            }

            @Override
            public void onAdRewarded(String s) {
                if (getListener() != null) {
                    getListener().onRewardReady(DefaultTask.this);
                }
            }
        });
    }

    @Override
    public void loadAd(String placementId) {
        setPlacementId(placementId);
        BannerHelper.getInstance().show(placementId);
    }

    @Override
    public boolean canShow() {
        return BannerHelper.getInstance().isReady("");
    }
}
