/*
 * Routes every tracker call through one singleton to the current delegate, which starts as an
 * AppLog and is replaced by ActivityTracker.init. For most setters, a false result stores the
 * argument in PendingState and a true result clears that slot, so each slot holds only the latest
 * undelivered value. flushPending, once ActivityTracker reports initialized, refreshes Analytics,
 * flushes the delegate, sends the enabled state and the user label, then resends every non-null
 * pending slot through the same setters, which clear the slots that now succeed.
 */
package app.analytics;

import android.text.TextUtils;

import com.appsflyer.ProductEntry;
import com.appsflyer.AttributionEntry;
import com.appsflyer.PurchaseEntry;

import app.analytics2.AnalyticsSdk;

import analytics.Analytics;

import java.util.List;

/**
 * Forwards events to the active implementation and replays values it could not deliver
 */
public class EventRouter implements EventTracker {

    /**
     * Eagerly created singleton; the private constructor makes getInstance the only entry point.
     */
    private static EventRouter instance = new EventRouter();
    private final String tag = codec.StringDecoder.decode(new byte[]{}, "");
    /**
     * Target of every forwarded call; calls made before setDelegate are not buffered for the new
     * delegate.
     */
    private EventTracker delegate;
    /**
     * One slot per setter, overwritten rather than queued: two failed setLanguage calls leave only
     * the second value.
     */
    private PendingState pending = new PendingState();

    private EventRouter() {
        delegate = new AppLog();
    }

    public static EventRouter getInstance() {
        return instance;
    }

    /**
     * Pending values are not replayed here; flushPending must be called for that.
     */
    public void setDelegate(EventTracker delegate) {
        this.delegate = delegate;
    }

    @Override
    public void logStart(String value) {
        delegate.logStart(value);
    }

    @Override
    public void logPause(String value) {
        delegate.logPause(value);
    }

    @Override
    public void logError(String value) {
        delegate.logError(value);
    }

    /**
     * Example: if the delegate returns false for "abc", pending.deviceId becomes "abc"; a later
     * call that the delegate accepts, with any id, clears it to null.
     */
    @Override
    public boolean setDeviceId(String deviceId) {
        if (!delegate.setDeviceId(deviceId)) {
            pending.deviceId = deviceId;
            return false;
        }
        pending.deviceId = null;
        return true;
    }

    @Override
    public boolean setAdId(String adId) {
        if (!delegate.setAdId(adId)) {
            pending.adId = adId;
            return false;
        }
        pending.adId = null;
        return true;
    }

    @Override
    public void logRevenue(String value) {
        delegate.logRevenue(value);
    }

    @Override
    public void logImpression(String revenue) {
        delegate.logImpression(revenue);
    }

    @Override
    public void logInstall(String value) {
        delegate.logInstall(value);
    }

    @Override
    public boolean setLanguage(String language) {
        if (!delegate.setLanguage(language)) {
            pending.language = language;
            return false;
        }
        pending.language = null;
        return true;
    }

    @Override
    public boolean setCountry(String country) {
        if (!delegate.setCountry(country)) {
            pending.country = country;
            return false;
        }
        pending.country = null;
        return true;
    }

    @Override
    public void logPurchase(String value) {
        delegate.logPurchase(value);
    }

    @Override
    public boolean setReferrer(String referrer) {
        if (!delegate.setReferrer(referrer)) {
            pending.referrer = referrer;
            return false;
        }
        pending.referrer = null;
        return true;
    }

    @Override
    public void logSession(String value) {
        delegate.logSession(value);
    }

    @Override
    public void onInterstitialAdClicked(String value) {
        delegate.onInterstitialAdClicked(value);
    }

    @Override
    public void onRewardedVideoAdClosed(String everCompleted) {
        delegate.onRewardedVideoAdClosed(everCompleted);
    }

    /**
     * No pending slot exists for the deep link, so a false result is only returned to the caller.
     */
    @Override
    public boolean setDeepLink(String deepLink) {
        if (!delegate.setDeepLink(deepLink)) {
            return false;
        }
        return true;
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public boolean setCustomData(List<ProductEntry> customData) {
        if (!delegate.setCustomData(customData)) {
            pending.customData = customData;
            return false;
        }
        pending.customData = null;
        return true;
    }

    @Override
    public void logStop(String value) {
        delegate.logStop(value);
    }

    @Override
    public boolean setAttributions(List<AttributionEntry> attributions) {
        if (!delegate.setAttributions(attributions)) {
            pending.attributions = attributions;
            return false;
        }
        pending.attributions = null;
        return true;
    }

    /**
     * The flag is recorded before forwarding, whatever the delegate answers.
     */
    @Override
    public boolean setEnabled(boolean enabled) {
        pending.enabled = enabled;
        return delegate.setEnabled(enabled);
    }

    @Override
    public boolean setEvents(List<ProductEntry> events) {
        if (!delegate.setEvents(events)) {
            pending.events = events;
            return false;
        }
        pending.events = null;
        return true;
    }

    /**
     * Before ActivityTracker.init has set initialized, this only reports an error through the
     * delegate and returns, leaving every pending slot untouched.
     */
    public void flushPending() {
        boolean active;
        if (!ActivityTracker.getInstance().initialized) {
            getInstance().logError(codec.StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        codec.StringDecoder.decode(new byte[]{}, "");
        Analytics.getInstance().refresh();
        getInstance().flush();
        // Read only after refresh and flush, so the state reflects the refreshed Analytics.
        active = Analytics.getInstance().isActive();
        String key = codec.StringDecoder.decode(new byte[]{}, "");
        // One of two fixed labels, chosen by whether Analytics reports active, is sent to
        // AnalyticsSdk before the enabled state is forwarded.
        String buildVariant = active ? codec.StringDecoder.decode(new byte[]{9}, "") : codec.StringDecoder.decode(new byte[]{85}, "");
        AnalyticsSdk.trackEvent2(key, buildVariant, true);
        // Goes through this router's own setEnabled, so pending.enabled is updated as well.
        setEnabled(active);
        // The user id is sent only when the label is non-empty; both null and an empty label skip
        // it.
        if (!TextUtils.isEmpty(Analytics.getInstance().getLabel())) {
            setUserId(Analytics.getInstance().getLabel());
        }
        // Replays go through the public setters, so a slot that now succeeds is cleared and one
        // that fails again is stored again for the next flushPending.
        if (pending.customData != null) {
            setCustomData(pending.customData);
        }
        if (pending.purchases != null) {
            codec.StringDecoder.decode(new byte[]{}, "");
            setPurchases(pending.purchases);
        }
        if (pending.events != null) {
            setEvents(pending.events);
        }
        if (pending.attributions != null) {
            setAttributions(pending.attributions);
        }
        if (pending.language != null) {
            setLanguage(pending.language);
        }
        if (pending.deviceId != null) {
            setDeviceId(pending.deviceId);
        }
        if (pending.referrer != null) {
            setReferrer(pending.referrer);
        }
        if (pending.country != null) {
            setCountry(pending.country);
        }
        if (pending.adId != null) {
            setAdId(pending.adId);
        }
    }

    @Override
    public boolean setUserId(String userId) {
        // Always recorded, even when the delegate accepts it; flushPending does not read this slot
        // and sends the Analytics label instead.
        pending.userId = userId;
        return delegate.setUserId(userId);
    }

    @Override
    public boolean setPurchases(List<PurchaseEntry> purchases) {
        if (!delegate.setPurchases(purchases)) {
            pending.purchases = purchases;
            return false;
        }
        pending.purchases = null;
        return true;
    }

    /**
     * Plain holder with package-private fields; null in a slot means nothing is waiting for that
     * setter.
     */
    public static class PendingState {
        boolean enabled;
        String userId;
        List<ProductEntry> customData = null;
        List<PurchaseEntry> purchases = null;
        List<ProductEntry> events = null;
        List<AttributionEntry> attributions = null;
        String language = null;
        String deviceId = null;
        String referrer = null;
        String country = null;
        String adId = null;

        public PendingState() {

        }

    }
}
