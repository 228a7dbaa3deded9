/*
 * Callbacks through which an interstitial placement reports ready, failed or expired.
 */
package mediation;

/** Events of an interstitial placement. */
public interface PlacementListener {
    void onPlacementReady(InterstitialPlacement placement);

    void onPlacementFailed(InterstitialPlacement placement);

    void onPlacementExpired(InterstitialPlacement placement);
}
