/*
 * Gathers query strings for interstitial and rewarded ad units and reports them as one JSON
 * string. collectSignals clears the shared SignalStore, then calls enter on a SignalBatch for each
 * unit. requestSignal stores a fresh SignalEntry and starts QueryInfo.generate, whose
 * SignalCallback fills the entry and calls leave. The collector handed to whenDone reads every
 * stored entry and calls either onSignalsCollected or onSignalsCollectionFailed on the listener.
 */
package app.obvinia;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import dispatch.SignalBatch;
import signals.SignalListener;
import signals.SignalSource;

public class SignalProvider implements SignalSource {


    /**
     * Static, so every SignalProvider instance reads and writes whichever store was passed to the
     * most recent constructor.
     */
    private static SignalStore signalStore;


    public SignalProvider(SignalStore signalStore) {
        this.signalStore = signalStore;
    }


    @Override
    public void collectSignals(Context context, String[] interstitialAdUnits, String[] rewardAdUnits,
                  SignalListener listener) {

        SignalBatch completion = new SignalBatch();
        // Clearing first stops entries from an earlier collection being reported again.
        signalStore.getEntries().clear();

        for (String adUnit : interstitialAdUnits) {
            // enter runs before the request starts, so each SignalCallback's single leave call has
            // a matching enter.
            completion.enter();
            requestSignal(context, adUnit, AdFormat.INTERSTITIAL, completion);
        }

        // An ad unit ID that appears twice, in either array, replaces the earlier entry in the
        // store. Only the last result is reported, though both callbacks still call leave.
        for (String adUnit : rewardAdUnits) {
            completion.enter();
            requestSignal(context, adUnit, AdFormat.REWARDED, completion);
        }

        // With both arrays empty nothing is requested, the store stays empty, and the collector
        // reports an empty string.
        completion.whenDone(new SignalCollector(listener));
    }


    private class SignalCollector implements Runnable {

        private SignalListener callback;

        public SignalCollector(SignalListener callback) {
            this.callback = callback;
        }


        @Override
        public void run() {
            Map<String, String> collected = new HashMap<String, String>();
            // If several entries failed, the message kept is from whichever entry the HashMap
            // iterates last, which has no defined order.
            String lastError = null;
            for (Map.Entry<String, SignalEntry> entry : signalStore.getEntries().entrySet()) {
                SignalEntry signalEntry = entry.getValue();
                if (signalEntry.getQuery() != null) {
                    // Example: unit A succeeds with query q and unit B fails with err. collected
                    // becomes {A: q}, the JSON {"A":"q"} is reported, and B's error is dropped.
                    collected.put(signalEntry.getAdUnitId(), signalEntry.getQuery());
                }
                if (signalEntry.getSignal() != null) {
                    lastError = signalEntry.getSignal();
                }
            }

            // Any success wins over failures. An error is reported only when no entry produced a
            // query.
            if (collected.size() > 0) {
                JSONObject json = new JSONObject(collected);
                callback.onSignalsCollected(json.toString());
            } else if (lastError == null) {
                callback.onSignalsCollected("");
            } else {
                callback.onSignalsCollectionFailed(lastError);
            }
        }

    }

    /**
     * Request a signal.
     */
    private void requestSignal(Context context, String adUnit, AdFormat format,
                               SignalBatch completion) {

        AdRequest adRequest = new AdRequest.Builder().build();
        SignalEntry signalEntry = new SignalEntry(adUnit);
        SignalCallback signalCallback = new SignalCallback(signalEntry, completion);

        // The entry goes into the store before generate starts, so the collector finds it however
        // soon the callback fires.
        signalStore.putEntry(adUnit, signalEntry);

        QueryInfo.generate(context, format, adRequest, signalCallback);
    }

}
