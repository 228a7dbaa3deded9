/*
 * Tracks in-app billing activity and forwards it to a server and to an analytics event router.
 * registerListeners starts billing and a heartbeat timer, and subscribes to three event bus types.
 * A READY connection status triggers a config fetch. The config's product lists go to
 * BillingFacade, and then queued purchase records in pendingLinks are resent. Purchase updates
 * arrive through the BillingCallback methods, are queued in pendingLinks under a JSON field and
 * sent, and are dropped once the server answers with a zero timestamp. pendingLinks is written to
 * a file on pause and read back on resume, and a second file keeps the set of ids already
 * reported.
 */
package app.attribution;

import account.AccountManager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.EventRouter;
import app.analytics2.AnalyticsSdk;
import app.handler.HeartbeatTimer;
import app.billing.BillingCallback;
import app.billing.BillingFacade;
import app.connection.RequestSender;
import app.model.Envelope;
import app.model.StringPair;
import app.util.AppUtils;
import app.util.DebugFlags;

import codec.StringDecoder;

import com.appsflyer.SdkLog;
import com.appsflyer.ProductEntry;
import com.appsflyer.SdkState;
import com.appsflyer.JsonHelper;
import com.appsflyer.AttributionLog;
import com.appsflyer.AttributionEntry;
import com.appsflyer.PurchaseEntry;

import data.Catalog;
import data.Report;

import events.EventBus;
import events.EventListener;
import events.EventType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typeutil.TypeToken;

import app.protocol.ResultCallback;

import org.json.JSONObject;

import requests.AppLog;
import requests.ConfigRequest;
import requests.FallbackTracker;
import requests.IdRequest;
import requests.LinkRequest;

import responses.ConfigResponse;
import responses.HandleLinkResponse;
import responses.ReportIdResponse;
import responses.ReportLinkResponse;
import responses.StoreLinkResponse;

import service.ServiceManager;

public class AttributionManager implements BillingCallback, EventListener {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can also be
     * built directly.
     */
    private static AttributionManager instance;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    private final boolean enabled;

    /**
     * Purchase records waiting for server confirmation, keyed by a string read from each record's
     * JSON. storeLink and restorePending fill it. A successful send, a count 3 cache update,
     * flushPendingLinks and saveCache remove entries.
     */
    private final Map<String, AppLog.Entry> pendingLinks;
    /**
     * Catalog items kept while their time is at least the heartbeat's elapsed millis;
     * removeExpired prunes it on each TIMER event and addCached appends to it.
     */
    private final List<Catalog.Item> cachedItems;
    /**
     * Every catalog item seen by storeItems, keyed by name; a later item with the same name
     * replaces the earlier one. handleLink looks items up here.
     */
    private final Map<String, Catalog.Item> itemsByKey;
    /**
     * Last config payload. It stays null until the first successful config response, and while it
     * is null onReady does nothing and findTimestamp returns -1.
     */
    private ConfigResponse.Config cachedConfig;

    public AttributionManager() {
        enabled = false;
        pendingLinks = new HashMap<String, AppLog.Entry>();
        cachedItems = new LinkedList<Catalog.Item>();
        itemsByKey = new HashMap<String, Catalog.Item>();
    }

    /**
     * Parses a config response. A non-zero timestamp marks a server error: its label is logged and
     * nothing changes. Otherwise the payload is cached and the product ids of both lists go to
     * BillingFacade. A slot whose product has no ref stays null, so primary [A with ref p1, B
     * without ref] gives {"p1", null}.
     */
    private void handleConfig(String s) {
        Envelope envelope = JsonHelper.getInstance().fromJson(s, ConfigResponse.class);
        if (envelope.timestamp != 0L) {
            Log.e(TAG, envelope.label);
            return;
        }
        Object payload = envelope.payload;
        if (payload == null) {
            return;
        }
        this.cachedConfig = (ConfigResponse.Config) payload;
        List<ConfigResponse.Product> primary = ((ConfigResponse.Config) payload).primaryItems;
        List<ConfigResponse.Product> secondary = ((ConfigResponse.Config) payload).secondaryItems;
        String[] primaryIds;
        if (primary != null && primary.size() > 0) {
            primaryIds = new String[primary.size()];
            for (int i = 0; i < primary.size(); ++i) {
                if (primary.get(i).ref != null) {
                    primaryIds[i] = primary.get(i).ref.productId;
                }
            }
        } else {
            primaryIds = null;
        }
        String[] secondaryIds = null;
        if (secondary != null && secondary.size() > 0) {
            secondaryIds = new String[secondary.size()];
            for (int j = 0; j < secondary.size(); ++j) {
                if (secondary.get(j).ref != null) {
                    secondaryIds[j] = secondary.get(j).ref.productId;
                }
            }
        }
        // The account id and product ids are set only when at least one list is non-empty. refresh
        // and flushPendingLinks run either way, so queued records are resent once a config has
        // arrived.
        if (primaryIds != null || secondaryIds != null) {
            BillingFacade.setAccountId("" + AccountManager.getInstance().getAccountId());
            BillingFacade.setProductIds(primaryIds, secondaryIds);
        }
        BillingFacade.refresh();
        flushPendingLinks();
    }

    /**
     * Sends a ConfigRequest carrying two keys from StringDecoder. An empty response name is
     * ignored; otherwise the response text goes to handleConfig. onStatus calls this each time the
     * connection reports READY.
     */
    private void fetchConfig() {
        ConfigRequest request = new ConfigRequest();
        LinkedList<String> keys = new LinkedList<String>();
        keys.add(StringDecoder.decode(new byte[]{}, ""));
        keys.add(StringDecoder.decode(new byte[]{}, ""));
        request.keys = keys;
        RequestSender.getInstance().sendWithCallback(StringDecoder.decode(new byte[]{}, ""), request, new ResultCallback() {
            @Override
            public void onResult(StringPair stringPair) {
                if (!TextUtils.isEmpty(stringPair.name)) {
                    handleConfig(stringPair.name);
                }
            }
        });
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static AttributionManager getInstance() {
        if (instance == null) {
            instance = new AttributionManager();
        }
        return instance;
    }

    /**
     * Handles a report delivered as an EVENT_RESULT and branches on its count. With count 1 the
     * report's duration is the id: an id already in the sent set is only logged. An unsent id
     * becomes a single PurchaseEntry with the detail title, and that list replaces the router's
     * purchases. With count 3 a key is read from the detail's content JSON and the matching
     * pending record is removed. Other counts change nothing.
     */
    private void handleCacheUpdate(String s) {
        Report report = JsonHelper.getInstance().fromJson(s, Report.class);
        int count = report.count;
        if (count == 1) {
            StringDecoder.decode(new byte[]{}, "");
            List<PurchaseEntry> purchases = new LinkedList<PurchaseEntry>();
            // The id is compared as a string, so duration 42 checks for "42", the same form
            // reportIdChecked stores.
            if (loadSentIds().contains("" + report.duration)) {
                String message = StringDecoder.decode(new byte[]{}, "") + report.duration;
                AttributionLog.logMessage(StringDecoder.decode(new byte[]{}, "") + report.duration);
                return;
            }
            PurchaseEntry purchase = new PurchaseEntry();
            purchase.a = report.detail.title;
            purchase.b = "" + report.duration;
            purchases.add(purchase);
            StringDecoder.decode(new byte[]{}, "");
            EventRouter.getInstance().setPurchases(purchases);
        } else if (count == 3) {
            StringDecoder.decode(new byte[]{}, "");
            try {
                // A JSON or lookup failure here is printed and leaves pendingLinks unchanged.
                String key = new JSONObject(JsonHelper.getInstance().toJson(report.detail.info.content)).optString(StringDecoder.decode(new byte[]{}, ""));
                if (this.pendingLinks != null) {
                    this.pendingLinks.remove(key);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            String message = StringDecoder.decode(new byte[]{}, "") + report.count;
        }
    }

    /**
     * Reads the set of already reported ids from a file. Any exception or a null parse result
     * gives a new empty set, so callers can always call contains and add on the result.
     */
    private HashSet<String> loadSentIds() {
        try {
            String json = AppUtils.readFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            HashSet<String> set = JsonHelper.getInstance().fromJson(json, new TypeToken<Set<String>>() {}.getType());
            return set == null ? new HashSet<String>() : set;
        } catch (Exception ex) {
            return new HashSet<String>();
        }
    }

    /**
     * Runs on each TIMER event. It drops every cached item whose time is below the heartbeat's
     * elapsed millis: with elapsed 5000, an item with time 4999 goes and one with 5000 stays.
     * BillingFacade.refresh runs only when at least one item was removed. Exceptions are printed
     * and swallowed.
     */
    private void removeExpired() {
        try {
            if (this.cachedItems.size() <= 0) {
                return;
            }
            Iterator<Catalog.Item> iterator = this.cachedItems.iterator();
            boolean expired = false;
            while (iterator.hasNext()) {
                if (iterator.next().time < HeartbeatTimer.getInstance().getElapsedMillis()) {
                    expired = true;
                    iterator.remove();
                }
            }
            if (expired) {
                BillingFacade.refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges the records written by saveCache back into pendingLinks. A file entry replaces an
     * in-memory entry with the same key. An empty file or any exception leaves the map as it was.
     * The file is not cleared here, so each resume reads it again.
     */
    private void restorePending() {
        try {
            String s = AppUtils.readFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            if (TextUtils.isEmpty(s)) {
                return;
            }
            HashMap<String, AppLog.Entry> map = JsonHelper.getInstance().fromJson(s, new TypeToken<HashMap<String, AppLog.Entry>>() {}.getType());
            if (map != null && !map.isEmpty()) {
                this.pendingLinks.putAll(map);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Saves pending records each time an activity pauses; saveCache also empties the in-memory
     * map.
     */
    public void onActivityPaused(Activity activity) {
        saveCache();
    }

    /**
     * Readiness comes from BillingFacade, not from the enabled field.
     */
    public boolean isEnabled() {
        return BillingFacade.isReady();
    }

    public void onReset() {}

    /**
     * Public entry point that always skips ids already recorded as sent.
     */
    public void reportId(String s) {
        reportIdChecked(s, true);
    }

    public void onActivityResumed(Activity activity) {
        restorePending();
    }

    /**
     * When flag is true, an id already in the sent set is ignored. The string must parse as a
     * non-negative long; input like "abc" or "-5" logs an error and returns without recording
     * anything. A valid id is added to the sent set and saved before the request goes out, so
     * reportId will not send it again even if this request fails. The response is only checked for
     * a non-zero timestamp, which is logged.
     */
    private void reportIdChecked(String s, boolean flag) {
        HashSet<String> sentIds = loadSentIds();
        if (flag && sentIds.contains(s)) {
            return;
        }
        long id = -1L;
        try {
            id = Long.parseLong(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (id < 0L) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        sentIds.add(s);
        this.saveIdSet(sentIds);
        IdRequest request = new IdRequest();
        request.id = id;
        RequestSender.getInstance().sendWithCallback(StringDecoder.decode(new byte[]{}, ""), request, new ResultCallback() {
            @Override
            public void onResult(StringPair stringPair) {
                if (!TextUtils.isEmpty(stringPair.name)) {
                    String response = stringPair.name;
                    Envelope envelope = JsonHelper.getInstance().fromJson(response, ReportIdResponse.class);
                    if (envelope.timestamp != 0L) {
                        Log.e(StringDecoder.decode(new byte[]{}, ""), envelope.label);
                    }
                }
            }
        });
    }

    /**
     * Initialises billing with this object as the callback and starts the heartbeat that produces
     * TIMER events. It then subscribes to the three event types that onEvent handles.
     */
    public void registerListeners(Activity activity) {
        BillingFacade.init(activity, this);
        HeartbeatTimer.getInstance().start();
        EventBus.getInstance().register(this, EventType.TIMER);
        EventBus.getInstance().register(this, EventType.EVENT_RESULT);
        EventBus.getInstance().register(this, EventType.EVENT_CONNECTED);
    }

    /**
     * Picks one of two endpoints depending on whether BillingFacade reports the product as
     * purchased. findTimestamp looks up the product's numeric id in the matching config list. With
     * no config or no match the id is -1 and only an error is logged. A response with a zero
     * timestamp and a non-null payload leads to BillingFacade.trackEvent for the product.
     */
    public void reportLink(final String s) {
        boolean purchased = BillingFacade.isPurchased(s);
        String endpoint = StringDecoder.decode(new byte[]{}, "");
        if (purchased) {
            endpoint = StringDecoder.decode(new byte[]{}, "");
        }
        long timestamp = this.findTimestamp(s, purchased);
        if (timestamp < 0L) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        LinkRequest request = new LinkRequest();
        request.id = timestamp;
        RequestSender.getInstance().sendWithCallback(endpoint, request, new ResultCallback() {
            @Override
            public void onResult(StringPair stringPair) {
                if (!TextUtils.isEmpty(stringPair.name)) {
                    String response = stringPair.name;
                    Envelope envelope = JsonHelper.getInstance().fromJson(response, ReportLinkResponse.class);
                    if (envelope.timestamp != 0L) {
                        Log.e(StringDecoder.decode(new byte[]{}, ""), envelope.label);
                        return;
                    }
                    if (envelope.payload == null) {
                        return;
                    }
                    BillingFacade.trackEvent(s);
                }
            }
        });
    }

    /**
     * Called from onPurchased. If the JSON's key names a known catalog item whose time has not
     * passed, the item is added to cachedItems again and nothing is sent. Otherwise, including
     * after a JSON error, a metric is counted and the raw string is sent in a FallbackTracker.
     * Further metrics are counted when sendWithCallback returns true and when the response has a
     * zero timestamp.
     */
    private void handleLink(String s) {
        StringDecoder.decode(new byte[]{}, "");
        DebugFlags.logDebug(TAG, StringDecoder.decode(new byte[]{}, "") + s);
        try {
            String key = new JSONObject(s).getString(StringDecoder.decode(new byte[]{}, ""));
            // item.time is compared with the heartbeat's elapsed millis, so an item with time 1000
            // counts as current while elapsed is at most 1000.
            if (this.itemsByKey != null && !this.itemsByKey.isEmpty()) {
                Catalog.Item item = this.itemsByKey.get(key);
                if (item != null && item.time >= HeartbeatTimer.getInstance().getElapsedMillis()) {
                    StringDecoder.decode(new byte[]{}, "");
                    addCached(item);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        FallbackTracker tracker = new FallbackTracker();
        tracker.entry = new FallbackTracker.Entry();
        tracker.entry.payload = s;
        if (RequestSender.getInstance().sendWithCallback(StringDecoder.decode(new byte[]{}, ""), tracker, new ResultCallback() {
            @Override
            public void onResult(StringPair stringPair) {
                if (!TextUtils.isEmpty(stringPair.name)) {
                    String response = stringPair.name;
                    Envelope envelope = JsonHelper.getInstance().fromJson(response, HandleLinkResponse.class);
                    if (envelope.timestamp != 0L) {
                        Log.e(StringDecoder.decode(new byte[]{}, ""), envelope.label);
                    } else {
                        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            }
        })) {
            AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Parses a catalog; a null catalog or item list does nothing. Each item is indexed by name and
     * offered to addCached, which keeps only items whose time has not passed. Each item also
     * becomes an AttributionEntry of name and time, and the full list, expired items included,
     * replaces the router's attributions.
     */
    private void storeItems(String s) {
        Catalog catalog = JsonHelper.getInstance().fromJson(s, Catalog.class);
        if (catalog != null && catalog.items != null) {
            List<AttributionEntry> attributions = new LinkedList<AttributionEntry>();
            for (Catalog.Item item : catalog.items) {
                AttributionEntry attribution = new AttributionEntry();
                attribution.a = item.name;
                attribution.b = item.time;
                attributions.add(attribution);
                this.itemsByKey.put(item.name, item);
                addCached(item);
            }
            StringDecoder.decode(new byte[]{}, "");
            EventRouter.getInstance().setAttributions(attributions);
        }
    }

    /**
     * Dispatches bus events. EVENT_RESULT carries a StringPair: its value selects the handler and
     * its name holds the JSON body. EVENT_CONNECTED carries a ServiceManager.Status, and TIMER
     * prunes expired items. An exception inside the result handling, such as a null value, is
     * printed and logged, and the event is dropped.
     */
    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case EVENT_RESULT:
                StringPair stringPair = (StringPair) data;
                try {
                    String value = stringPair.value;
                    // Selects the handler by message type
                    int n2;
                    // The hash code narrows the candidates and equals confirms the match. Any
                    // value that matches neither case gets n2 = -1 and falls through to break.
                    switch (value.hashCode()) {
                        case -1747266172:
                            n2 = (value.equals(StringDecoder.decode(new byte[]{}, "")) ? 0 : -1);
                            break;
                        case 931331958:
                            n2 = (value.equals(StringDecoder.decode(new byte[]{}, "")) ? 1 : -1);
                            break;
                        default:
                            n2 = -1;
                            break;
                    }
                    switch (n2) {
                        case 0:
                            this.handleCacheUpdate(stringPair.name);
                            return;
                        case 1:
                            this.storeItems(stringPair.name);
                            return;
                        default:
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AttributionLog.logMessage(StringDecoder.decode(new byte[]{}, "") + ex.getMessage());
                    return;
                }
                break;
            case EVENT_CONNECTED:
                this.onStatus((ServiceManager.Status) data);
                break;
            case TIMER:
                this.removeExpired();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a purchase record from the JSON, the signature and the app's package name. When the
     * JSON has a non-empty key field, the record is queued in pendingLinks before sending, so it
     * outlives a failed send and can be saved on pause and resent by flushPendingLinks. Only a
     * response with a zero timestamp removes it; an error response leaves it queued. A record
     * without the key is sent but never queued.
     */
    private void storeLink(String json, String signature) {
        StringDecoder.decode(new byte[]{}, "");
        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        try {
            AppLog.Entry entry = new AppLog.Entry();
            entry.json = json;
            entry.extra = signature;
            entry.packageName = SdkState.getContext().getPackageName();
            String key = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                key = jsonObject.optString(StringDecoder.decode(new byte[]{}, ""), "");
                jsonObject.optString(StringDecoder.decode(new byte[]{}, ""), "");
                if (!TextUtils.isEmpty(key)) {
                    this.pendingLinks.put(key, entry);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppLog appLog = new AppLog();
            appLog.entry = entry;
            // Copied into a final local so the anonymous callback can read it.
            final String pendingKey = key;
            if (RequestSender.getInstance().sendWithCallback(StringDecoder.decode(new byte[]{}, ""), appLog, new ResultCallback() {
                @Override
                public void onResult(StringPair stringPair) {
                    if (!TextUtils.isEmpty(stringPair.name)) {
                        String response = stringPair.name;
                        Envelope envelope = JsonHelper.getInstance().fromJson(response, StoreLinkResponse.class);
                        if (envelope.timestamp != 0L) {
                            Log.e(StringDecoder.decode(new byte[]{}, ""), envelope.label);
                        } else {
                            AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
                            if (!TextUtils.isEmpty(pendingKey)) {
                                AttributionManager.this.pendingLinks.remove(pendingKey);
                            }
                        }
                    }
                }
            })) {
                AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Billing error codes are ignored.
     */
    @Override
    public void onError(int n) {
    }

    /**
     * Runs when billing is ready and needs cachedConfig, so it does nothing before the first
     * config response. In each list, products without a ref or with empty SKU details are skipped.
     * The rest become ProductEntry values holding id, SKU details and purchase info. The primary
     * list goes to the router as custom data and the secondary list as events. A null list leaves
     * the router untouched, while a list whose products are all skipped sends an empty list.
     */
    @Override
    public void onReady() {
        ConfigResponse.Config config = this.cachedConfig;
        if (config == null) {
            return;
        }
        if (config.primaryItems != null) {
            List<ProductEntry> attributions = new LinkedList<ProductEntry>();
            for (ConfigResponse.Product product : config.primaryItems) {
                ConfigResponse.ProductRef ref = product.ref;
                String skuDetails = null;
                if (ref != null) {
                    skuDetails = BillingFacade.getSkuDetails(ref.productId);
                }
                if (TextUtils.isEmpty(skuDetails)) {
                    continue;
                }
                ProductEntry entry = new ProductEntry();
                entry.a = product.ref.productId;
                entry.c = skuDetails;
                entry.d = BillingFacade.getPurchaseInfo(entry.a);
                entry.b = StringDecoder.decode(new byte[]{}, "");
                attributions.add(entry);
            }
            EventRouter.getInstance().setCustomData(attributions);
        }
        if (config.secondaryItems != null) {
            List<ProductEntry> events = new LinkedList<ProductEntry>();
            for (ConfigResponse.Product product : config.secondaryItems) {
                ConfigResponse.ProductRef ref = product.ref;
                String skuDetails = null;
                if (ref != null) {
                    skuDetails = BillingFacade.getSkuDetails(ref.productId);
                }
                if (TextUtils.isEmpty(skuDetails)) {
                    continue;
                }
                ProductEntry entry = new ProductEntry();
                entry.a = product.ref.productId;
                entry.c = skuDetails;
                entry.d = BillingFacade.getPurchaseInfo(entry.a);
                entry.b = StringDecoder.decode(new byte[]{}, "");
                events.add(entry);
            }
            EventRouter.getInstance().setEvents(events);
        }
    }

    /**
     * Iterates over a copy, so storeLink can put entries back into pendingLinks during the loop
     * without a ConcurrentModificationException. Each entry is removed first and then resent, and
     * storeLink queues it again under its JSON key. A record therefore stays pending until a send
     * succeeds; iterator.remove only affects the copy.
     */
    private void flushPendingLinks() {
        Map<String, AppLog.Entry> map = this.pendingLinks;
        if (map != null && !map.isEmpty()) {
            Iterator<Map.Entry<String, AppLog.Entry>> iterator = new HashMap<String, AppLog.Entry>(this.pendingLinks).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AppLog.Entry> entry = iterator.next();
                this.pendingLinks.remove(entry.getKey());
                AppLog.Entry link = entry.getValue();
                StringDecoder.decode(new byte[]{}, "");
                this.storeLink(link.json, link.extra);
                iterator.remove();
            }
        }
    }

    /**
     * Writes all pending records to a file, overwriting the previous contents, and then clears
     * memory, so the records exist only in the file until restorePending reads them. If toJson
     * gives an empty string or any exception occurs, the map is kept in memory.
     */
    private void saveCache() {
        try {
            if (this.pendingLinks != null) {
                String json = JsonHelper.getInstance().toJson(this.pendingLinks);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                AppUtils.writeFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), json, true);
                this.pendingLinks.clear();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Exceptions from handleLink are printed here so they do not reach the billing caller.
     */
    @Override
    public void onPurchased(String s) {
        StringDecoder.decode(new byte[]{}, "");
        try {
            this.handleLink(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each purchase update is queued and sent at once through storeLink.
     */
    @Override
    public void onPurchasesUpdated(String json, String signature) {
        StringDecoder.decode(new byte[]{}, "");
        this.storeLink(json, signature);
    }

    /**
     * Returns the id of the first product whose ref's productId equals productId. It searches
     * secondaryItems when purchased is true and primaryItems otherwise. It returns -1 when there
     * is no config, no list or no match. With primaryItems [{id 7, ref p1}], findTimestamp("p1",
     * false) is 7.
     */
    private long findTimestamp(String productId, boolean purchased) {
        ConfigResponse.Config config = this.cachedConfig;
        if (config == null) {
            return -1L;
        }
        List<ConfigResponse.Product> list = config.primaryItems;
        if (purchased) {
            list = config.secondaryItems;
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                ConfigResponse.Product product = list.get(i);
                ConfigResponse.ProductRef ref = product.ref;
                if (ref != null && TextUtils.equals(ref.productId, productId)) {
                    return product.id;
                }
            }
        }
        return -1L;
    }

    /**
     * Overwrites the sent-id file with the whole set; a write failure is ignored silently and
     * leaves the old file as it was.
     */
    private void saveIdSet(HashSet<String> set) {
        try {
            AppUtils.writeFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), JsonHelper.getInstance().toJson(set), true);
        } catch (Exception ex) {}
    }

    /**
     * Only READY triggers a config fetch, and every READY event fetches again.
     */
    private void onStatus(ServiceManager.Status status) {
        if (status == ServiceManager.Status.READY) {
            this.fetchConfig();
        }
    }

    /**
     * Adds the item only when its time is at least the heartbeat's elapsed millis, and logs either
     * outcome; null items are ignored. The list's lock is held for both the check and the add.
     */
    private void addCached(Catalog.Item item) {
        if (item == null) {
            return;
        }
        synchronized (this.cachedItems) {
            if (item.time >= HeartbeatTimer.getInstance().getElapsedMillis()) {
                this.cachedItems.add(item);
                SdkLog.i(AttributionManager.TAG, StringDecoder.decode(new byte[]{}, "") + item.name);
            } else {
                SdkLog.i(AttributionManager.TAG, StringDecoder.decode(new byte[]{}, "") + item.name);
            }
        }
    }

}
