package callback;

/** What the app hears from an ad kind (banner, interstitial, rewarded); the network name comes with it. */
public interface AdCallback {
    /**
     * Each event names the network it came from; one callback covers every ad kind.
     */
    void onAdClosed(String network);

    void onAdFailed(String network);

    void onAdReady(String network);

    void onAdExpired(String network);

    void onAdClicked(String network);

    void onAdRewarded(String network);
}
