/*
 * Wraps the static MediationMiscSdk rewarded-video calls as a RewardPlacement. The constructor
 * registers a RewardListener with the SDK. Each of its four callbacks first copies the firing
 * placement's id into this object's ad unit id, then forwards the same event to the base class's
 * listener with this object as source. markReady is called only from the closed callback. loadAd
 * stores the id and asks the SDK to show it.
 */
package app.ads2;

import android.content.Context;

import com.appsflyer.ad.mediation.misc.MediationMiscSdk;

import mediation.RewardListener;
import mediation.RewardPlacement;

import codec.StringDecoder;

public class UrlTask extends RewardPlacement {


    public UrlTask(final Context context, String defaultPlacementId) {
        super(context, defaultPlacementId);
        setAdUnitId(StringDecoder.decode(new byte[]{}, ""));

        MediationMiscSdk.setMiscVideoAdListener(new RewardListener() {

            @Override
            public void onRewardReady(RewardPlacement placement) {
                setAdUnitId(placement.getPlacementId());
                if (getListener() != null) {
                    getListener().onRewardReady(UrlTask.this);
                }
            }

            @Override
            public void onRewardFailed(RewardPlacement placement) {
                setAdUnitId(placement.getPlacementId());
                if (getListener() != null) {
                    getListener().onRewardFailed(UrlTask.this);
                }
            }

            @Override
            public void onRewardExpired(RewardPlacement placement) {
                setAdUnitId(placement.getPlacementId());
                if (getListener() != null) {
                    getListener().onRewardExpired(UrlTask.this);
                }
            }

            @Override
            public void onRewardClosed(RewardPlacement placement) {
                setAdUnitId(placement.getPlacementId());

                markReady();
                if (getListener() != null) {
                    getListener().onRewardClosed(UrlTask.this);
                }
            }
        });
    }

    @Override
    public void loadAd(String placementId) {
        setPlacementId(placementId);
        MediationMiscSdk.showRewardedVideoAd(placementId);
    }

    @Override
    public boolean canShow() {
        // The availability query passes a fixed argument, not the id stored by loadAd, and asks
        // whether a rewarded video is available.
        return MediationMiscSdk.hasRewardedVideoAd("");
    }
}
