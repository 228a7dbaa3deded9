/*
 * Adapts the whole EventTracker interface onto one abstract send(eventName, value) method, so a
 * subclass only has to implement send. Each method passes a fixed decoded event name plus a string
 * form of its argument: strings pass through, booleans and the error text are concatenated into
 * text, and lists of entries are serialised with JsonHelper.toJson. Setter methods return send's
 * boolean result, which EventRouter uses to decide whether to keep a value for replay; the log
 * methods discard it.
 */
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
    /**
     * Both the event name and the value are decoded constants, so no caller data is sent.
     */
    @Override
    public void flush() {
        send(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));    }

    /**
     * The value argument is not used; an empty string is sent as the value, as in logStop and
     * logPause.
     */
    @Override
    public void logStart(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void logStop(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "");
    }

    @Override
    public void logPause(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "");
    }

    /**
     * Concatenating with an empty string turns a null exception into the text null instead of
     * passing null to send.
     */
    @Override
    public void logError(String exception) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), "" + exception);
    }

    @Override
    public boolean setDeviceId(String value) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public boolean setAdId(String value) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void logRevenue(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void logImpression(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void logInstall(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public boolean setLanguage(String value) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public boolean setCountry(String value) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void logPurchase(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public boolean setReferrer(String value) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void logSession(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void onInterstitialAdClicked(String value) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    @Override
    public void onRewardedVideoAdClosed(String everCompleted) {
        send(codec.StringDecoder.decode(new byte[]{}, ""), everCompleted);
    }

    @Override
    public boolean setDeepLink(String value) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), value);
    }

    /**
     * The flag becomes the text true or false before sending.
     */
    @Override
    public boolean setEnabled(boolean enable) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), "" + enable);
    }

    /**
     * The whole list is serialised to one JSON string, so send is called once however many entries
     * the list holds.
     */
    @Override
    public boolean setCustomData(List<ProductEntry> entries) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(entries));
    }

    @Override
    public boolean setEvents(List<ProductEntry> entries) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(entries));
    }

    @Override
    public boolean setAttributions(List<AttributionEntry> entries) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(entries));
    }

    @Override
    public boolean setUserId(String uid) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), uid);
    }

    @Override
    public boolean setPurchases(List<PurchaseEntry> purchases) {
        return send(codec.StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(purchases));
    }

    /**
     * The result tells callers whether the event was accepted; a false from any setter makes
     * EventRouter keep that value in its pending state for flushPending to resend.
     */
    protected abstract boolean send(String eventName, String value);
}
