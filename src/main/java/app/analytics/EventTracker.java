/*
 * Contract shared by EventRouter and the concrete trackers: log methods return nothing, while set
 * methods return whether the value was accepted, which EventRouter uses to decide what to keep for
 * replay.
 */
package app.analytics;

import com.appsflyer.ProductEntry;
import com.appsflyer.AttributionEntry;
import com.appsflyer.PurchaseEntry;

import java.util.List;

/**
 * Methods for integrators to collect the analytic events
 */
public interface EventTracker {
    void logStart(String packageName);
    void logStop(String packageName);
    void logPause(String packageName);
    /**
     * Also receives the error that flushPending reports when it is called before initialization.
     */
    void logError(String exception);
    boolean setDeviceId(String packageName);
    boolean setAdId(String packageName);
    void logRevenue(String packageName);
    void logImpression(String packageName);
    void logInstall(String packageName);
    boolean setLanguage(String packageName);
    boolean setCountry(String packageName);
    void logPurchase(String packageName);
    boolean setReferrer(String packageName);
    void logSession(String packageName);
    void onInterstitialAdClicked(String packageName);
    void onRewardedVideoAdClosed(String everCompleted);
    boolean setDeepLink(String packageName);
    /**
     * flushPending calls this after Analytics is refreshed and before any pending values are
     * replayed.
     */
    void flush();
    boolean setCustomData(List<ProductEntry> param);
    boolean setEnabled(boolean enable);
    boolean setEvents(List<ProductEntry> param);
    boolean setAttributions(List<AttributionEntry> param);
    boolean setUserId(String uid);
    boolean setPurchases(List<PurchaseEntry> param);

}
