/*
 * Wraps the static MediationMiscSdk interstitial calls in an InterstitialPlacement. The
 * constructor registers an SDK listener. On each ready, failed or expired event, that listener
 * copies the firing placement's id into this object's ad unit id and then forwards the event, with
 * this object as source, to the base class's listener. Only the ready event calls markReady.
 * loadAd stores the id and asks the SDK to show it.
 */
package app.ads2;

import android.content.Context;

import com.appsflyer.ad.mediation.misc.MediationMiscSdk;

import mediation.InterstitialPlacement;
import mediation.PlacementListener;

import codec.StringDecoder;

public class ApiRequest extends InterstitialPlacement {

    public ApiRequest(final Context context, String defaultPlacementId) {
        super(context, defaultPlacementId);
        setAdUnitId(StringDecoder.decode(new byte[]{}, ""));

        MediationMiscSdk.setMiscInterstitialAdListener(new PlacementListener() {

            @Override
            public void onPlacementReady(InterstitialPlacement placement) {
                setAdUnitId(placement.getPlacementId());
                markReady();
                // With no listener attached the event is dropped, but the ad unit id and ready
                // state have already been updated.
                if (getListener() != null) {
                    getListener().onPlacementReady(ApiRequest.this);
                }
            }

            @Override
            public void onPlacementFailed(InterstitialPlacement placement) {
                setAdUnitId(placement.getPlacementId());
                if (getListener() != null) {
                    getListener().onPlacementFailed(ApiRequest.this);
                }
            }

            @Override
            public void onPlacementExpired(InterstitialPlacement placement) {
                setAdUnitId(placement.getPlacementId());
                if (getListener() != null) {
                    getListener().onPlacementExpired(ApiRequest.this);
                }
            }
        });
    }

    @Override
    public void loadAd(String placementId) {
        setPlacementId(placementId);
        MediationMiscSdk.showInterstitialAd(placementId);
    }

    @Override
    public boolean canShow() {
        // The availability query passes a fixed argument, not the id stored by loadAd.
        return MediationMiscSdk.hasInterstitialAd("");
    }
}
