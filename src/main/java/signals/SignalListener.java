package signals;

/** Hears the end of a signal collection: a JSON object of ad unit -> query, or the error when none came. */
public interface SignalListener {

    /**
     * Called when collection ends; the other method is called instead when nothing was collected.
     */
    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String error);
}
