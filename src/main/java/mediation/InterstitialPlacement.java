/*
 * Interstitial variant of Placement, reporting to a PlacementListener. A placement whose limits
 * are spent reports expiry; otherwise a marked, showable ad is reported as ready.
 */
package mediation;

import android.content.Context;

/** An interstitial source in TaskManager's waterfall, with its session and total limits. */
public abstract class InterstitialPlacement extends Placement<PlacementListener> {

    public InterstitialPlacement(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void notifyListener() {
        PlacementListener listener = getListener();
        if (listener == null) {
            return;
        }
        // Spent limits take precedence, so expiry is reported even when an ad is marked ready.
        if (isBlocking()) {
            listener.onPlacementExpired(this);
        } else if (isMarkedReady() && canShow()) {
            // The ready mark is cleared before the listener runs, so one loaded ad is reported at
            // most once.
            clearReady();
            listener.onPlacementReady(this);
        }
    }
}
