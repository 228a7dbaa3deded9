/*
 * Routes an app's analytics calls through static methods to one EventSink held in sdkImpl. init
 * sets up the app context and stores the key, then registers lifecycle callbacks that start a
 * timer on foreground and pause on background. It then picks ActiveTracker or FallbackTracker from
 * ConfigStore.isEnabled and sends startup events. Most track methods log an error and return while
 * sdkImpl is null, drop empty event names, and pass a request object to dispatch with a force
 * flag. setEndpoint and saveSession post their storage work to the AppContext handler and then
 * flush the sink, so init must run before either has an effect.
 */
package app.analytics2;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cache.EventCache;
import filter.EventFilter;
import app.lifecycle.ActivityTracker;
import app.lifecycle.SessionTracker;
import app.prefs.Prefs;
import requests.CustomRequest;
import requests.EventCallback;
import requests.EventRequest;
import requests.JsonRequest;
import requests.LaunchRequest;
import requests.MapRequest;
import requests.MetricRequest;
import requests.PurchaseDetailRequest;
import requests.PurchaseRequest;
import requests.RevenueRequest;
import codec.StringDecoder;

/**
 * All state is static; sdkImpl is assigned only inside init, and the tracking methods read it to
 * decide whether to dispatch or log an error.
 */
public class AnalyticsSdk {
    private static String logTag = StringDecoder.decode(new byte[]{}, "");
    /**
     * Stays null until init picks a tracker, and also stays null if creating that tracker throws,
     * because init swallows the exception.
     */
    private static EventSink sdkImpl;

    /**
     * Reads the stored key from ConfigStore and falls back to a decoded default when it is null or
     * empty. A second call re-runs AppContext.init, but init skips everything else because sdkImpl
     * is already set.
     */
    public static void start(Application application) {
        String storedId = ConfigStore.getKey();
        if (TextUtils.isEmpty(storedId)) storedId = StringDecoder.decode(new byte[]{}, "");
        init(application, storedId);
    }

    /**
     * Package-private entry point used by the onAppBackground lifecycle callback in init.
     */
    static void onAppPaused() { pauseSdk(); }
    static String getLogTag() { return logTag; }

    /**
     * Passes force false; text that is not valid JSON is caught inside trackJsonString, so nothing
     * is dispatched and only a stack trace is printed.
     */
    public static void trackJson(String eventName, String jsonData) {
        trackJsonString(eventName, jsonData, false);
    }

    public static void trackEventSafe(String eventName, String data) {
        trackEvent2(eventName, data, false);
    }

    /**
     * Copies sdkImpl into a local once, so the null check and the onPause call use the same
     * reference.
     */
    private static void pauseSdk() {
        StringDecoder.decode(new byte[]{}, "");
        EventSink impl = sdkImpl;
        if (impl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        } else {
            impl.onPause();
        }
    }

    private static void resumeSdk() {
        StringDecoder.decode(new byte[]{}, "");
        EventSink impl = sdkImpl;
        if (impl != null) {
            impl.onResume();
        }
    }

    /**
     * Returns an empty string when the preference has never been written.
     */
    public static String getUserId() {
        return Prefs.getString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), "");
    }

    public static void setCollectionEnabled(boolean enabled) {}

    /**
     * init reads this once to choose the tracker class, so a later change here does not replace an
     * existing sdkImpl.
     */
    public static boolean isTrackingEnabled() {
        return ConfigStore.isEnabled();
    }

    /**
     * Any exception from the external logger is printed and swallowed, so reporting failures never
     * stop the calling track method.
     */
    private static void reportSafely(String str) {
        try {
            com.appsflyer.EventLog.logEvent(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike trackEvent, this path skips EventFilter. The null check comes before the empty-name
     * check, so an empty name before init still logs an error.
     */
    public static void trackEvent2(String eventName, String data, boolean force) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + eventName;
        if (TextUtils.isEmpty(eventName)) return;
        dispatch(StringDecoder.decode(new byte[]{}, ""), new EventRequest(eventName, data), force);
        // Only names ending in the decoded suffix are also forwarded to reportSafely, after the
        // normal dispatch.
        if (eventName.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
            reportSafely(eventName);
        }
    }

    public static void trackLaunch() {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        StringDecoder.decode(new byte[]{}, "");
        // Launch events are dispatched with force true.
        dispatch(StringDecoder.decode(new byte[]{}, ""), new LaunchRequest(), true);
    }

    public static String getSdkVersion() {
        return AppLog.getVersion();
    }

    /**
     * Both values must be non-empty, otherwise only an error is logged. The storage work runs
     * later on the AppContext handler, not on the calling thread.
     */
    public static void setEndpoint(String endpoint, String apiKey) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(apiKey)) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        } else {
            StringDecoder.decode(new byte[]{}, "");
            AppContext.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    com.appsflyer.SdkLog.d(AnalyticsSdk.getLogTag(),
                            StringDecoder.decode(new byte[]{}, "") + endpoint
                                    + StringDecoder.decode(new byte[]{}, "") + apiKey);
                    // Strip a trailing slash before storing.
                    String trimmed = endpoint;
                    // endpoint is known to be non-empty here, so length() - 1 is a valid index.
                    // Only one trailing slash is removed: "api/v1/" becomes "api/v1", and "api//"
                    // becomes "api/".
                    if (trimmed.charAt(trimmed.length() - 1) == '/') {
                        trimmed = trimmed.substring(0, trimmed.length() - 1);
                    }
                    // The key is written before the endpoint, and the sink's flush runs only after
                    // both are stored, so it sees the new pair.
                    Prefs.putString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), apiKey);
                    com.appsflyer.SdkLog.d(AnalyticsSdk.getLogTag(), StringDecoder.decode(new byte[]{}, "") + apiKey);
                    Prefs.putString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), trimmed);
                    AnalyticsSdk.sdkImpl.flush();
                    try {
                        // Runs after the flush; a failure here is printed and does not undo the
                        // stored preferences.
                        EventCache.recordValue(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), apiKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a wrapper object holding the name and, only when jsonObject is non-null, the payload.
     * The wrapper is sent under a fixed event id through trackJsonObject with force false, and any
     * JSONException is printed.
     */
    public static void trackJsonEvent(String eventName, JSONObject jsonObject) {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put(StringDecoder.decode(new byte[]{}, ""), eventName);
            if (jsonObject != null) {
                eventObject.put(StringDecoder.decode(new byte[]{}, ""), jsonObject);
            }
            trackJsonObject(StringDecoder.decode(new byte[]{}, ""), eventObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppContext.init runs on every call. Everything else is guarded by the sdkImpl null check, so
     * repeat calls neither register the lifecycle callbacks again nor replace the sink. Order
     * matters here: the key and the first-init time are stored, callbacks are registered, the sink
     * is chosen, and only then are the startup events tracked.
     */
    public static void init(Application application, String apiKey) {
        AppContext.init(application);
        if (sdkImpl == null) {
            ConfigStore.setKey(apiKey);
            String str = StringDecoder.decode(new byte[]{}, "") + apiKey;
            // Records the current time in milliseconds when init first runs.
            Prefs.putLong(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
            try {
                // If registration throws, the exception is swallowed and init still goes on to
                // create the sink.
                new SessionTracker().start(application, new ActivityTracker() {
                    @Override
                    public void onAppForeground() {
                        // These callbacks are registered before sdkImpl is assigned, so they check
                        // it for null before use.
                        if (AnalyticsSdk.sdkImpl != null) {
                            AnalyticsSdk.sdkImpl.startTimer();
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {}
                    @Override
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onAppBackground() {
                        AnalyticsSdk.onAppPaused();
                    }

                    @Override
                    public void onTimedEventWithValue(String eventName, long beginTime, long endTime, long timeValue) {
                        // The three try blocks are independent, so a failure in recording or
                        // marking does not skip the tracked map event. The (int) cast keeps only
                        // the low 32 bits of timeValue, so values above 2147483647 do not pass
                        // through unchanged.
                        try {
                            EventCache.recordTimed(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), new HashMap(), (int) timeValue);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            EventCache.markEvent(AppContext.get(), StringDecoder.decode(new byte[]{}, ""));
                        } catch (Exception ignored) {}
                        try {
                            HashMap hashMap = new HashMap();
                            JSONObject json = new JSONObject();
                            json.put(StringDecoder.decode(new byte[]{}, ""), eventName);
                            json.put(StringDecoder.decode(new byte[]{}, ""), beginTime);
                            json.put(StringDecoder.decode(new byte[]{}, ""), endTime);
                            // Floating-point division keeps the fraction: a timeValue of 2500
                            // becomes 2.5, where integer division would give 2.
                            double timeDouble = timeValue / 1000.0;
                            json.put(StringDecoder.decode(new byte[]{}, ""), timeDouble);
                            hashMap.put(StringDecoder.decode(new byte[]{}, ""), json);
                            // force is true and flag2 is false, so this event is dispatched
                            // immediately and bypasses EventFilter.
                            AnalyticsSdk.trackMap(StringDecoder.decode(new byte[]{}, ""), hashMap, true, false);
                            AnalyticsSdk.getLogTag();
                            String s = StringDecoder.decode(new byte[]{}, "") + timeDouble;
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void onDurationEvent(String str1, long l1, String str, long l2, long l22) {}

                    @Override
                    public void onTimedEvent(String eventName, long beginTime, long endTime) {
                        try {
                            // Records endTime, not a duration, cast to int the same way as
                            // timeValue above.
                            EventCache.recordTimed(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), new HashMap(), (int) endTime);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });
            } catch (Exception ignored) {}
            try {
                // If the tracker constructor throws, sdkImpl stays null, and the startup trackMap
                // calls below then only log errors.
                if (isTrackingEnabled()) {
                    sdkImpl = new ActiveTracker();
                    String s = StringDecoder.decode(new byte[]{}, "") + apiKey;
                } else {
                    sdkImpl = new FallbackTracker();
                    String s = StringDecoder.decode(new byte[]{}, "") + apiKey;
                }
            } catch (Exception ignored) {}
            try {
                // The map is built with an anonymous HashMap subclass. It is sent with force false
                // and flag2 false, so EventFilter is not consulted.
                trackMap(StringDecoder.decode(new byte[]{}, ""), new HashMap<String, Object>() {
                    {
                        put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                        put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                }, false, false);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Second startup event: null params, forced, and unfiltered.
            trackMap(StringDecoder.decode(new byte[]{}, ""), null, true, false);
            try {
                EventCache.markEvent(AppContext.get(), StringDecoder.decode(new byte[]{}, ""));
                StringDecoder.decode(new byte[]{}, "");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * new JSONObject throws on malformed text; the exception is caught and printed, and nothing is
     * dispatched.
     */
    public static void trackJsonString(String eventName, String jsonString, boolean force) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        StringDecoder.decode(new byte[]{}, "");
        try {
            trackJsonObject(eventName, new JSONObject(jsonString), force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty productId is dropped; otherwise a PurchaseRequest is dispatched with force true.
     */
    public static void trackCustom(String productId, String data) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + productId;
        if (TextUtils.isEmpty(productId)) return;
        dispatch(StringDecoder.decode(new byte[]{}, ""), new PurchaseRequest(productId, data), true);
    }

    /**
     * Same pattern as trackCustom, with a RevenueRequest and force true.
     */
    public static void trackRevenue(String eventName, String data) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + eventName;
        if (TextUtils.isEmpty(eventName)) return;
        dispatch(StringDecoder.decode(new byte[]{}, ""), new RevenueRequest(eventName, data), true);
    }

    /**
     * Forwards the flag to the current sink; before init it only logs an error.
     */
    public static void setTrackingEnabled(boolean enabled) {
        String str = StringDecoder.decode(new byte[]{}, "") + enabled;
        EventSink impl = sdkImpl;
        if (impl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        } else {
            impl.setEnabled(enabled);
        }
    }

    /**
     * Writes the static flag directly, so it works before init.
     */
    public static void setDebugMode(boolean enabled) {
        DebugFlags.debugEnabled = enabled;
    }

    /**
     * Overwrites any previous value stored under the same fixed preference key.
     */
    public static void storeValue(String key) {
        Prefs.putString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), key);
    }

    public static void release() {}

    /**
     * Fills goodsName, goodsCategory, deviceId and userId with null.
     */
    public static void trackPurchase(String transactionRef, String productRef, String state, String subState, String cycle, double amount) {
        trackPurchaseDetailed(transactionRef, productRef, state, subState, cycle, amount, null, null, null, null);
    }

    /**
     * billingTime is widened from float to double and becomes payAmount in the detailed call.
     */
    public static void trackPurchase(String productName, String transactionId, String state, String category,
                                     String seller, float billingTime) {
        trackPurchaseDetailed(productName, transactionId, state, category, seller, billingTime, null, null, null, null);
    }

    public static void trackPurchaseDetailed(String orderId, String productId, String currency, String payType,
                                             String payChannel, double payAmount, String goodsName,
                                             String goodsCategory, String deviceId, String userId) {
        // One call produces two dispatches: a JSON purchase through sendPurchaseJson with force
        // false, then a PurchaseDetailRequest through the two-argument dispatch, which forces it.
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + orderId + StringDecoder.decode(new byte[]{}, "") + productId
                + StringDecoder.decode(new byte[]{}, "") + payChannel + StringDecoder.decode(new byte[]{}, "") + payAmount;
        // regDate and extra are not part of this overload, so they are passed as null.
        sendPurchaseJson(productId, payChannel, payAmount, goodsName, goodsCategory, deviceId, userId, null, null);
        dispatch(StringDecoder.decode(new byte[]{}, ""), new PurchaseDetailRequest(orderId, productId, currency, payType, payChannel,
                payAmount, goodsName, goodsCategory, deviceId, userId));
    }

    /** An ad's paid event, reported as a detailed purchase (as AdRevenueReporter does). */
    public static void logAdEvent(String sdkId, String scenario, String adUnitId, String adNetwork, String adType,
                                  double adValue, String currencyCode, String precisionType, String demandSource,
                                  String sdkAdUnit) {
        // Arguments are passed on in the same order, so sdkId lands in orderId, adValue in
        // payAmount, and so on.
        trackPurchaseDetailed(sdkId, scenario, adUnitId, adNetwork, adType, adValue, currencyCode, precisionType,
                demandSource, sdkAdUnit);
    }

    public static void trackPurchaseFull(String orderId, String productId, String currency, String payType,
                                         String payChannel, double payAmount, String goodsName,
                                         String goodsCategory, String deviceId, String userId,
                                         String regDate, String extra) {
        // Same two-dispatch flow as trackPurchaseDetailed, with regDate and extra also passed to
        // both the JSON object and the request.
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + orderId + StringDecoder.decode(new byte[]{}, "") + productId
                + StringDecoder.decode(new byte[]{}, "") + payChannel + StringDecoder.decode(new byte[]{}, "") + payAmount
                + StringDecoder.decode(new byte[]{}, "") + goodsName + StringDecoder.decode(new byte[]{}, "") + regDate;
        sendPurchaseJson(productId, payChannel, payAmount, goodsName, goodsCategory, deviceId, userId, regDate, extra);
        dispatch(StringDecoder.decode(new byte[]{}, ""), new PurchaseDetailRequest(orderId, productId, currency, payType, payChannel,
                payAmount, goodsName, goodsCategory, deviceId, userId, regDate, extra));
    }

    /**
     * Puts the fields into a nested object. Android's JSONObject.put with a null value removes
     * that key, so null arguments are left out instead of being stored as JSON null. The nested
     * object is wrapped with a fixed type entry and sent unforced; any exception is printed.
     */
    private static void sendPurchaseJson(String productId, String channel, double amount,
                                         String type, String category, String deviceId,
                                         String market, String orderId, String date) {
        try {
            JSONObject purchaseObject = new JSONObject();
            JSONObject productObject = new JSONObject();
            productObject.put(StringDecoder.decode(new byte[]{}, ""), channel);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), productId);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), type);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), category);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), deviceId);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), market);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), amount);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), orderId);
            productObject.put(StringDecoder.decode(new byte[]{}, ""), date);
            purchaseObject.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            purchaseObject.put(StringDecoder.decode(new byte[]{}, ""), productObject);
            trackJsonObject(StringDecoder.decode(new byte[]{}, ""), purchaseObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults flag to false.
     */
    public static void trackMetric(String name, int count) {
        trackMetric(name, count, false);
    }

    /**
     * Unlike trackEvent2, every non-empty metric name is also passed to reportSafely after
     * dispatch, with no suffix check.
     */
    public static void trackMetric(String eventType, int count, boolean flag) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + eventType;
        if (TextUtils.isEmpty(eventType)) return;
        dispatch(StringDecoder.decode(new byte[]{}, ""), new MetricRequest(eventType, count), flag);
        reportSafely(eventType);
    }

    /**
     * Defaults flag to false; the three-argument overload then sets flag2 to true, so public two-
     * and three-argument calls go through EventFilter.
     */
    public static void trackMap(String eventName, Map<String, Object> params) {
        trackMap(eventName, params, false);
    }

    public static void trackMap(String eventName, Map<String, Object> params, boolean flag) {
        trackMap(eventName, params, flag, true);
    }

    /**
     * flag is the force value handed to dispatch. flag2 chooses whether EventFilter.acceptsMap is
     * consulted, and a rejected event is dropped without any log call. The internal calls in init
     * pass false so their startup events are never filtered.
     */
    public static void trackMap(String eventName, Map<String, Object> params, boolean flag, boolean flag2) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        StringDecoder.decode(new byte[]{}, "");
        if (TextUtils.isEmpty(eventName)) return;
        if (flag2 && !EventFilter.getInstance().acceptsMap(eventName, params)) {
            String str = StringDecoder.decode(new byte[]{}, "") + eventName;
            return;
        }
        dispatch(StringDecoder.decode(new byte[]{}, ""), new MapRequest(eventName, params), flag);
    }

    public static void trackJsonObject(String eventName, JSONObject jsonObject) {
        trackJsonObject(eventName, jsonObject, false);
    }

    /**
     * No empty-name check and no filter on this path; a null jsonObject is wrapped as given.
     */
    public static void trackJsonObject(String eventName, JSONObject jsonObject, boolean flag) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        StringDecoder.decode(new byte[]{}, "");
        dispatch(StringDecoder.decode(new byte[]{}, ""), new JsonRequest(eventName, jsonObject), flag);
    }

    public static void trackEvent(String eventName, String eventData) {
        trackEvent(eventName, eventData, false);
    }

    /**
     * Drops empty names, then events that EventFilter.acceptsValue rejects, before dispatching a
     * CustomRequest.
     */
    public static void trackEvent(String eventName, String eventData, boolean flag) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        StringDecoder.decode(new byte[]{}, "");
        if (TextUtils.isEmpty(eventName)) return;
        if (!EventFilter.getInstance().acceptsValue(eventName, eventData)) {
            String str = StringDecoder.decode(new byte[]{}, "") + eventName;
            return;
        }
        dispatch(StringDecoder.decode(new byte[]{}, ""), new CustomRequest(eventName, eventData), flag);
    }

    /**
     * The two-argument form forces dispatch; the purchase paths rely on this.
     */
    private static void dispatch(String eventId, EventCallback eventCallback) {
        dispatch(eventId, eventCallback, true);
    }

    private static void dispatch(String eventId, EventCallback eventCallback, boolean force) {
        // Reads sdkImpl once, so the null check and the track call use the same reference.
        EventSink impl = sdkImpl;
        if (impl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        } else {
            impl.track(eventId, eventCallback, force);
        }
    }

    /**
     * Calls reset on the sink, unlike the storage runnables, which call the sink's flush. Before
     * init it returns silently.
     */
    public static void flush() {
        EventSink impl = sdkImpl;
        if (impl == null) return;
        impl.reset();
    }

    /**
     * Requires a positive timestamp and non-empty sessionId and sessionUrl; otherwise it only logs
     * an error. The storage runs later on the AppContext handler.
     */
    public static void saveSession(final long timestamp, final String sessionId, final String sessionUrl) {
        if (sdkImpl == null) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (timestamp <= 0 || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionUrl)) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
        } else {
            StringDecoder.decode(new byte[]{}, "");
            AppContext.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    com.appsflyer.SdkLog.d(AnalyticsSdk.getLogTag(),
                            StringDecoder.decode(new byte[]{}, "") + timestamp + StringDecoder.decode(new byte[]{}, "")
                                    + sessionId + StringDecoder.decode(new byte[]{}, "") + sessionUrl);
                    // Strip a trailing slash, then normalise before storing.
                    String trimmed = sessionUrl;
                    // sessionUrl is known to be non-empty, so this index is valid; as in
                    // setEndpoint, only one trailing slash is removed.
                    if (trimmed.charAt(trimmed.length() - 1) == '/') {
                        trimmed = trimmed.substring(0, trimmed.length() - 1);
                    }
                    // The first replace removes every occurrence of one decoded substring; the
                    // second replaces each occurrence of another with a decoded replacement.
                    trimmed = trimmed.replace(StringDecoder.decode(new byte[]{}, ""), "")
                            .replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    com.appsflyer.SdkLog.d(AnalyticsSdk.getLogTag(), StringDecoder.decode(new byte[]{}, "") + trimmed);
                    Prefs.putString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), trimmed);
                    // The timestamp is stored twice, as a long and as its decimal string, so 12345
                    // is written as 12345 and as "12345".
                    Prefs.putLong(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), timestamp);
                    Prefs.putString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), timestamp + "");
                    Prefs.putString(AppContext.get(), StringDecoder.decode(new byte[]{}, ""), sessionId);
                    // Flushes the sink only after all four preferences are written, so it sees the
                    // complete session values.
                    AnalyticsSdk.sdkImpl.flush();
                }
            });
        }
    }
}
