package mediation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * What the interstitial and reward placements share: the ids, the listener, the ready mark and the
 * session / total limits with their counters. A limit below 0 means no limit. The session counter lives
 * as long as the process; the total counter is kept in the app's preferences under the placement's own id.
 */
abstract class Placement<L> {
    private static final String COUNTERS = "mediation.placements";
    /**
     * Shared by every placement in the process and keyed like the preferences, so two instances
     * with the same class and first id share one session count.
     */
    private static final Map<String, Integer> sessionCounts = new HashMap<>();

    private final Context context;
    private final String network;
    private final String key;
    private String placementId;
    private String adUnitId = "";
    private L listener;
    private int sessionLimit = -1;
    private int totalLimit = -1;
    /**
     * 0 until prepare reads the saved total.
     */
    private int totalCount = 0;
    private boolean ready = false;

    Placement(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.network = placementId;
        // Built from the first id; setPlacementId later changes neither the key nor the network.
        this.key = getClass().getName() + ":" + placementId;
    }

    public abstract boolean canShow();

    public abstract void loadAd(String placementId);

    /** Tells the listener what changed for this placement: its limits are spent, or an ad is ready. */
    public abstract void notifyListener();

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /** The config entry this placement was built for (its first id); the counters are kept under it. */
    public String getNetwork() {
        return network;
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setSessionLimit(int sessionLimit) {
        this.sessionLimit = sessionLimit;
    }

    public void setTotalLimit(int totalLimit) {
        this.totalLimit = totalLimit;
    }

    /** An ad has come in since it was last shown or told to the listener. */
    public void markReady() {
        ready = true;
    }

    boolean isMarkedReady() {
        return ready;
    }

    void clearReady() {
        ready = false;
    }

    /** Reads the total counter saved by an earlier run. */
    public void prepare() {
        // Without a context the total is only kept in memory.
        if (context != null) {
            totalCount = prefs().getInt(key, 0);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(COUNTERS, Context.MODE_PRIVATE);
    }

    private int sessionCount() {
        Integer count = sessionCounts.get(key);
        return count == null ? 0 : count;
    }

    boolean withinLimits() {
        // Example: a session limit of 2 after 2 shows blocks until the process restarts; a total
        // limit of 0 blocks every show.
        return (sessionLimit < 0 || sessionCount() < sessionLimit) && (totalLimit < 0 || totalCount < totalLimit);
    }

    /**
     * Counts one show when the limits allow it and an ad is there, and saves the counters.
     * Returns false (and counts nothing) otherwise.
     */
    public boolean saveCounters() {
        if (!withinLimits() || !canShow()) {
            return false;
        }
        // Counted before saving; apply writes in the background, so the process ending right after
        // can lose this count.
        sessionCounts.put(key, sessionCount() + 1);
        totalCount++;
        // Clears the ready mark, so notifyListener does not report the shown ad again.
        ready = false;
        if (context != null) {
            prefs().edit().putInt(key, totalCount).apply();
        }
        return true;
    }

    /** The limits are spent: this placement shows nothing more (this session, or ever). */
    public boolean isBlocking() {
        return !withinLimits();
    }

    /** The limits still allow a show: when it has no ad, the next placement stands in for it. */
    public boolean isFallback() {
        // Always the opposite of isBlocking.
        return withinLimits();
    }
}
