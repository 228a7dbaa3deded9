package app.analytics;

import com.appsflyer.ProductEntry;
import com.appsflyer.JsonHelper;
import com.appsflyer.AttributionEntry;
import com.appsflyer.PurchaseEntry;

import java.util.List;

/**
 * Calls send for each method call
 */
public abstract class BaseEventTracker implements EventTracker {
    @Override
    public void flush() {
        send(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));    }

    @Override
    public void logStart(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void logStop(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void logPause(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void logError(String exception) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "" + exception);
    }

    @Override
    public boolean setDeviceId(String packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public boolean setAdId(String packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void logRevenue(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void logImpression(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void logInstall(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public boolean setLanguage(String packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public boolean setCountry(String packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void logPurchase(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public boolean setReferrer(String packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void logSession(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void onInterstitialAdClicked(String packageName) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public void onRewardedVideoAdClosed(String everCompleted) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), everCompleted);
    }

    @Override
    public boolean setDeepLink(String packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), packageName);
    }

    @Override
    public boolean setEnabled(boolean enable) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), "" + enable);
    }

    @Override
    public boolean setCustomData(List<ProductEntry> packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(packageName));
    }

    @Override
    public boolean setEvents(List<ProductEntry> packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(packageName));
    }

    @Override
    public boolean setAttributions(List<AttributionEntry> packageName) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(packageName));
    }

    @Override
    public boolean setUserId(String uid) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), uid);
    }

    @Override
    public boolean setPurchases(List<PurchaseEntry> purchases) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(purchases));
    }

    protected abstract boolean send(String eventName, String value);
}
