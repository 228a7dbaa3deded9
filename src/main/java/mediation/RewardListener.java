/*
 * Callbacks for a reward placement: ready, failed, expired or closed, as the placement reports
 * them.
 */
package mediation;

/** Events of a reward placement. */
public interface RewardListener {
    void onRewardReady(RewardPlacement placement);

    void onRewardFailed(RewardPlacement placement);

    void onRewardExpired(RewardPlacement placement);

    void onRewardClosed(RewardPlacement placement);
}
