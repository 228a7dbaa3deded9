package ads;

/** What BannerHelper and RequestStore tell their placement about the MAX ad they hold. */
public interface BannerListener {
    /**
     * Each callback names the placement it concerns, so one listener can serve several placements.
     */
    void onAdLoaded(String placementId);

    void onAdLoadFailed(String placementId);

    void onAdDisplayed(String placementId);

    void onAdClicked(String placementId);

    void onAdHidden(String placementId);

    void onAdRewarded(String placementId);
}
