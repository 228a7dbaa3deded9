/*
 * Receives the outcome of one query-info request. On failure it stores the error text in its
 * SignalEntry, and on success it stores the QueryInfo. Either way it then calls leave on the
 * shared SignalBatch.
 */
package app.obvinia;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import dispatch.SignalBatch;

public class SignalCallback extends QueryInfoGenerationCallback {

    private SignalBatch completion;
    private SignalEntry signalEntry;

    public SignalCallback(SignalEntry signalEntry, SignalBatch completion) {
        this.completion = completion;
        this.signalEntry = signalEntry;
    }


    @Override
    public void onFailure(String error) {
        // The error lands in the signal field, which SignalProvider's collector later reads as a
        // failure message.
        signalEntry.setSignal(error);
        completion.leave();
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        signalEntry.setQueryInfo(queryInfo);
        completion.leave();
    }
}
