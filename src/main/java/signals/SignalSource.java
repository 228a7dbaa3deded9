package signals;

import android.content.Context;

/** Collects bidding signals for the given interstitial and rewarded ad units. */
public interface SignalSource {

    /**
     * Each array's units get queries in their own format, and the listener hears the outcome.
     */
    void collectSignals(Context context, String[] interstitialAdUnits, String[] rewardAdUnits, SignalListener listener);
}
