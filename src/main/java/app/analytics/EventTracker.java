package app.analytics;

import com.appsflyer.f_2;
import com.appsflyer.o_2;
import com.appsflyer.p_2;

import java.util.List;

/**
 * Methods for integrators to collect the analytic events
 */
public interface EventTracker {
    void logStart(String packageName);
    void logStop(String packageName);
    void logPause(String packageName);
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
    void flush();
    boolean setCustomData(List<f_2> param);
    boolean setEnabled(boolean enable);
    boolean setEvents(List<f_2> param);
    boolean setAttributions(List<o_2> param);
    boolean setUserId(String uid);
    boolean setPurchases(List<p_2> param);

}
