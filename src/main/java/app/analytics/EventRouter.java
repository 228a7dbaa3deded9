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

    private static EventRouter instance = new EventRouter();
    private final String tag = codec.StringDecoder.decode(new byte[]{}, "");
    private EventTracker delegate;
    private PendingState pending = new PendingState();

    private EventRouter() {
        delegate = new AppLog();
    }

    public static EventRouter getInstance() {
        return instance;
    }

    public void setDelegate(EventTracker delegate) {
        this.delegate = delegate;
    }

    @Override
    public void logStart(String packageName) {
        delegate.logStart(packageName);
    }

    @Override
    public void logPause(String packageName) {
        delegate.logPause(packageName);
    }

    @Override
    public void logError(String packageName) {
        delegate.logError(packageName);
    }

    @Override
    public boolean setDeviceId(String packageName) {
        if (!delegate.setDeviceId(packageName)) {
            pending.h = packageName;
            return false;
        }
        pending.h = null;
        return true;
    }

    @Override
    public boolean setAdId(String packageName) {
        if (!delegate.setAdId(packageName)) {
            pending.k = packageName;
            return false;
        }
        pending.k = null;
        return true;
    }

    @Override
    public void logRevenue(String packageName) {
        delegate.logRevenue(packageName);
    }

    @Override
    public void logImpression(String revenue) {
        delegate.logImpression(revenue);
    }

    @Override
    public void logInstall(String packageName) {
        delegate.logInstall(packageName);
    }

    @Override
    public boolean setLanguage(String e) {
        if (!delegate.setLanguage(e)) {
            pending.g = e;
            return false;
        }
        pending.g = null;
        return true;
    }

    @Override
    public boolean setCountry(String e) {
        if (!delegate.setCountry(e)) {
            pending.j = e;
            return false;
        }
        pending.j = null;
        return true;
    }

    @Override
    public void logPurchase(String packageName) {
        delegate.logPurchase(packageName);
    }

    @Override
    public boolean setReferrer(String e) {
        if (!delegate.setReferrer(e)) {
            pending.i = e;
            return false;
        }
        pending.i = null;
        return true;
    }

    @Override
    public void logSession(String packageName) {
        delegate.logSession(packageName);
    }

    @Override
    public void onInterstitialAdClicked(String packageName) {
        delegate.onInterstitialAdClicked(packageName);
    }

    @Override
    public void onRewardedVideoAdClosed(String everCompleted) {
        delegate.onRewardedVideoAdClosed(everCompleted);
    }

    @Override
    public boolean setDeepLink(String e) {
        if (!delegate.setDeepLink(e)) {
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
            pending.c = customData;
            return false;
        }
        pending.c = null;
        return true;
    }

    @Override
    public void logStop(String packageName) {
        delegate.logStop(packageName);
    }

    @Override
    public boolean setAttributions(List<AttributionEntry> attributions) {
        if (!delegate.setAttributions(attributions)) {
            pending.f = attributions;
            return false;
        }
        pending.f = null;
        return true;
    }

    @Override
    public boolean setEnabled(boolean e) {
        pending.a = e;
        return delegate.setEnabled(e);
    }

    @Override
    public boolean setEvents(List<ProductEntry> events) {
        if (!delegate.setEvents(events)) {
            pending.e = events;
            return false;
        }
        pending.e = null;
        return true;
    }

    public void flushPending() {
        boolean e;
        if (!ActivityTracker.getInstance().initialized) {
            getInstance().logError(codec.StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        codec.StringDecoder.decode(new byte[]{}, "");
        Analytics.getInstance().refresh();
        getInstance().flush();
        e = Analytics.getInstance().isActive();
        String key = codec.StringDecoder.decode(new byte[]{}, "");
        String buildVariant = e ? codec.StringDecoder.decode(new byte[]{9}, "") : codec.StringDecoder.decode(new byte[]{85}, "");
        AnalyticsSdk.trackEvent2(key, buildVariant, true);
        setEnabled(e);
        if (!TextUtils.isEmpty(Analytics.getInstance().getLabel())) {
            setUserId(Analytics.getInstance().getLabel());
        }
        if (pending.c != null) {
            setCustomData(pending.c);
        }
        if (pending.d != null) {
            codec.StringDecoder.decode(new byte[]{}, "");
            setPurchases(pending.d);
        }
        if (pending.e != null) {
            setEvents(pending.e);
        }
        if (pending.f != null) {
            setAttributions(pending.f);
        }
        if (pending.g != null) {
            setLanguage(pending.g);
        }
        if (pending.h != null) {
            setDeviceId(pending.h);
        }
        if (pending.i != null) {
            setReferrer(pending.i);
        }
        if (pending.j != null) {
            setCountry(pending.j);
        }
        if (pending.k != null) {
            setAdId(pending.k);
        }
    }

    @Override
    public boolean setUserId(String e) {
        pending.b = e;
        return delegate.setUserId(e);
    }

    @Override
    public boolean setPurchases(List<PurchaseEntry> purchases) {
        if (!delegate.setPurchases(purchases)) {
            pending.d = purchases;
            return false;
        }
        pending.d = null;
        return true;
    }

    public static class PendingState {
        boolean a;
        String b;
        List<ProductEntry> c = null;
        List<PurchaseEntry> d = null;
        List<ProductEntry> e = null;
        List<AttributionEntry> f = null;
        String g = null;
        String h = null;
        String i = null;
        String j = null;
        String k = null;

        public PendingState() {

        }

    }
}
