package mediation;

import android.content.Context;

/** A rewarded source in TaskManager's waterfall, with its session and total limits. */
public abstract class RewardPlacement extends Placement<RewardListener> {

    public RewardPlacement(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void notifyListener() {
        RewardListener listener = getListener();
        if (listener == null) {
            return;
        }
        // Spent limits take precedence over a ready ad, which is then not reported.
        if (isBlocking()) {
            listener.onRewardExpired(this);
        } else if (isMarkedReady() && canShow()) {
            // Cleared before the callback, so one loaded ad is reported only once.
            clearReady();
            // the subclasses report a loaded ad through onRewardClosed, right after markReady
            listener.onRewardClosed(this);
        }
    }
}
