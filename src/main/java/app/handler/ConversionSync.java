/*
 * Keeps in-app purchase results in step with a remote server and an attribution router. Billing
 * callbacks reach onPurchased and onPurchasesUpdated, which either send a request through
 * RequestDispatcher or queue a campaign entry in pendingEvents. Receipts sent by sendRequest stay
 * in pendingRequests, keyed by order id, until a response event removes them. Event-bus messages
 * drive the rest: a CONFIG_READY state pushes product ids to BillingFacade and resends held
 * receipts, a cache-config event pushes campaign lists to EventRouter, and response events prune
 * receipts or expired campaigns. pendingRequests is written to a file on pause and merged back on
 * resume, and registerListeners must run before any callback can arrive.
 */
package app.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.SdkLog;
import com.appsflyer.ProductEntry;
import com.appsflyer.SdkState;
import com.appsflyer.JsonHelper;
import com.appsflyer.AttributionEntry;
import com.appsflyer.PurchaseEntry;

import app.analytics.EventRouter;
import app.analytics2.AnalyticsSdk;
import app.billing.BillingCallback;
import app.billing.BillingFacade;
import codec.StringDecoder;
import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;
import app.json.AdConfig.AdGroup;
import app.json.AdConfig.AdSession;
import app.json.AdConfig.AdTag;
import app.json.CacheConfig.CacheEntry;
import app.message.Event;
import app.network.ConnectionState;
import app.network.RequestDispatcher;
import typeutil.TypeToken;
import app.request.FeatureFlags;
import app.request.PurchaseRequest;
import app.request.SourceRequest;
import app.session.CampaignStore;
import app.session.RemoteConfig;
import app.session.SessionManager;
import app.util.AppUtils;
import app.util.DebugFlags;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转化同步
 */
public class ConversionSync implements EventListener, BillingCallback {

    /**
     * Tag passed to the SdkLog calls in onPurchased and trackCampaign.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ConversionSync instance;

    /**
     * Receipt requests keyed by order id. An entry leaves when handleResponseJson sees code 200 or
     * -1 for its order id, when flushCache writes the map to file, or when retryPending takes it
     * out to resend it.
     */
    private Map<String, PurchaseRequest> pendingRequests = new HashMap<>();
    /**
     * Campaign entries that had not yet expired when trackCampaign saw them; cleanupExpired later
     * drops the ones whose time has passed.
     */
    private final List<CacheEntry> pendingEvents = new LinkedList<>();


    /**
     * Ad group captured by applyConfig from the remote config; onReady reads its two tag lists. It
     * stays null until a config carries a group, and a later config without a group keeps the old
     * value.
     */
    public AdGroup pendingConfig;

    /**
     * Sends a source request for the id at most once across runs. The persisted set is checked
     * first, and the id is recorded only when dispatch reports success, so a failed dispatch lets
     * a later call try again.
     */
    public void markIdSent(String id) {
        HashSet<String> sentIds = loadSentIds();
        if (sentIds.contains(id)) {
            // 已经有打点，避免重复打点
            return;
        }
        SourceRequest request = new SourceRequest();
        request.payload.id = id;
        boolean sent = RequestDispatcher.getInstance().dispatch(request);
        if (sent) {
            sentIds.add(id);
            saveSentIds(sentIds);
        }
    }

    /**
     * Serializes the set to JSON and writes it to a file; any exception is caught and turned into
     * a false result.
     */
    private boolean saveSentIds(HashSet<String> sentIds) {
        try {
            String data = JsonHelper.getInstance().toJson(sentIds);
            AppUtils.writeFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), data, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Linear search of the campaign store by key with TextUtils.equals, so a null key matches an
     * entry whose key is null. When keys repeat, the first match wins; a missing store, a missing
     * or empty list, or no match gives null.
     */
    CacheEntry findCampaign(String key) {
        List<CacheEntry> arr;
        if (CampaignStore.getInstance().config == null || CampaignStore.getInstance().config.entries == null) {
            arr = null;
        } else {
            arr = CampaignStore.getInstance().config.entries;
        }
        if (arr == null || arr.size() == 0) {
            return null;
        }
        for (CacheEntry campaign : arr) {
            if (TextUtils.equals(campaign.key, key)) {
                return campaign;
            }
        }
        return null;
    }

    /**
     * Billing is started with this object as its callback, then three event types are subscribed,
     * each routed through onEventReceived.
     */
    public void registerListeners(Activity activity) {
        BillingFacade.init(activity, this);
        EventBus.getInstance().register(this, EventType.ANALYTICS_EVENT_ATTRIBUTION_AND_CONVERSION_STATUS);
        EventBus.getInstance().register(this, EventType.STATE_CHANGE);
        EventBus.getInstance().register(this, EventType.ANALYTICS_EVENT_CACHE_CONFIG);
    }

    /**
     * Merges the stored map into pendingRequests, so a stored entry replaces an in-memory one with
     * the same order id. An empty file or a parse failure leaves the map as it was.
     */
    private void loadCache() {
        try {
            String json = AppUtils.readFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<HashMap<String, PurchaseRequest>>(){}.getType();
                HashMap<String, PurchaseRequest> stored = JsonHelper.getInstance().fromJson(json, type);
                if (stored != null && !stored.isEmpty()) {
                    pendingRequests.putAll(stored);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies tag names into arrays in list order and passes them to BillingFacade, secondary
     * first. BillingFacade.refresh and retryPending run even when the config has no group, so held
     * receipts are resent on every CONFIG_READY.
     */
    private void applyConfig() {
        AdSession config = RemoteConfig.getInstance().getConfig();
        AdGroup group = null;
        if (config != null && config.placement != null && config.placement.group != null) {
            group = config.placement.group;
            pendingConfig = group;
        }
        if (group != null) {
            String[] primary = null;
            if (group.primaryTags != null) {
                primary = new String[group.primaryTags.size()];
                for (int i = 0; i < group.primaryTags.size(); i++) {
                    primary[i] = group.primaryTags.get(i).tagName;
                }
            }
            String[] secondary = null;
            if (group.secondaryTags != null) {
                secondary = new String[group.secondaryTags.size()];
                for (int i2 = 0; i2 < group.secondaryTags.size(); i2++) {
                    secondary[i2] = group.secondaryTags.get(i2).tagName;
                }
            }
            // The account id is set before the product ids, and the account comes from
            // SessionManager at this moment.
            BillingFacade.setAccountId(SessionManager.getInstance().getAccount().accountId);
            BillingFacade.setProductIds(secondary, primary);
        }
        BillingFacade.refresh();
        retryPending();
    }

    /**
     * Writes the map and clears it only when the JSON is non-empty. If the write throws, the clear
     * is skipped and the requests stay in memory.
     */
    private void flushCache() {
        try {
            if (pendingRequests != null) {
                String requests = JsonHelper.getInstance().toJson(pendingRequests);
                if (!TextUtils.isEmpty(requests)) {
                    AppUtils.writeFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), requests, true);
                    pendingRequests.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    public static ConversionSync getInstance() {
        if (instance == null) {
            instance = new ConversionSync();
        }
        return instance;
    }

    /**
     * Gives an empty set when the read or parse throws or returns null, so callers can always add
     * to the result.
     */
    private HashSet<String> loadSentIds() {
        try {
            String data = AppUtils.readFile(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            HashSet<String> sentIds = JsonHelper.getInstance().fromJson(data, new TypeToken<Set<String>>(){}.getType());
            if (sentIds == null) {
                return new HashSet<>();
            }
            return sentIds;
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Splits the campaign entries. Entries whose key BillingFacade reports as purchased become
     * attributions and are passed to trackCampaign. The others become purchase entries unless
     * their source is already in the sent set. The sent set is then pruned to the sources still
     * present, saved, and both lists go to EventRouter.
     */
    private void dispatchCampaigns() {
        List<CacheEntry> arr;
        if (CampaignStore.getInstance().config == null || CampaignStore.getInstance().config.entries == null) {
            arr = null;
        } else {
            arr = CampaignStore.getInstance().config.entries;
        }
        if (arr != null) {
            if (DebugFlags.isDebugEnabled()) {
                String message = StringDecoder.decode(new byte[]{}, "") + JsonHelper.getInstance().toJson(arr);
            }
            List<AttributionEntry> attributions = new LinkedList<>();
            List<PurchaseEntry> purchases = new LinkedList<>();
            HashSet<String> sentIds = loadSentIds();
            Set<String> source = new HashSet<>();
            for (CacheEntry item : arr) {
                if (BillingFacade.isPurchased(item.key)) {
                    AttributionEntry bean = new AttributionEntry();
                    bean.a = item.key;
                    // ttl is cast to long before scaling by 1000, so a large value such as
                    // 2,000,000,000 becomes 2,000,000,000,000 instead of overflowing int.
                    bean.b = ((long) item.ttl) * 1000;
                    attributions.add(bean);
                    trackCampaign(item);
                } else {
                    source.add(item.source);
                    if (!sentIds.contains(item.source)) {
                        PurchaseEntry bean2 = new PurchaseEntry();
                        bean2.a = item.key;
                        bean2.b = item.source;
                        purchases.add(bean2);
                    }
                }
            }
            // Drops sent ids whose source no longer appears among unpurchased entries. Example:
            // sent {s1, s2} and sources {s2, s3} leave {s2}; s3 was emitted above and s2 was
            // skipped.
            Iterator<String> iter = sentIds.iterator();
            while (iter.hasNext()) {
                String id = iter.next();
                if (!source.contains(id)) {
                    iter.remove();
                }
            }
            // Saved on every pass, even when nothing was pruned.
            saveSentIds(sentIds);
            StringDecoder.decode(new byte[]{}, "");
            EventRouter.getInstance().setPurchases(purchases);
            EventRouter.getInstance().setAttributions(attributions);
        }
    }


    /**
     * Reports only whether BillingFacade says it is ready.
     */
    public boolean isEnabled() {
        return BillingFacade.isReady();
    }


    @Override
    public void onError(int code) {

    }

    /**
     * Reads one field from the purchase JSON as the product key. With no campaigns, no matching
     * campaign, or an expired one, the raw purchase goes to dispatchPayload; otherwise the
     * campaign is queued. If the field is missing, getString throws, and the catch means nothing
     * is sent.
     */
    @Override
    public void onPurchased(String data) {
        StringDecoder.decode(new byte[]{}, "");
        try {
            JSONObject json = new JSONObject(data);
            String skuId = json.getString(StringDecoder.decode(new byte[]{18, 74, 11, 87, 69, 83, 22, 113, 0}, ""));
            List<CacheEntry> arr;
            if (CampaignStore.getInstance().config == null || CampaignStore.getInstance().config.entries == null) {
                arr = null;
            } else {
                arr = CampaignStore.getInstance().config.entries;
            }
            if (arr != null && arr.size() != 0) {
                CacheEntry campaign = findCampaign(skuId);
                if (campaign == null) {
                    StringDecoder.decode(new byte[]{}, "");
                    dispatchPayload(json);
                } else if (((long) campaign.ttl) * 1000 < AdManager.getInstance().currentTime()) {
                    StringDecoder.decode(new byte[]{}, "");
                    dispatchPayload(json);
                } else {
                    StringDecoder.decode(new byte[]{}, "");
                    trackCampaign(campaign);
                }
            } else {
                StringDecoder.decode(new byte[]{}, "");
                dispatchPayload(json);
            }
            // Logs whether the campaign list was missing or empty.
            SdkLog.i(TAG, StringDecoder.decode(new byte[]{}, "") + (arr == null || arr.size() == 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only entries whose scaled ttl is at or after the current time are queued; an exact tie
     * counts as not expired. An equal entry is removed before the add, so a repeat call moves it
     * to the end rather than storing it twice.
     */
    private void trackCampaign(CacheEntry campaign) {
        if (((long) campaign.ttl) * 1000 >= AdManager.getInstance().currentTime()) {
            pendingEvents.remove(campaign);
            pendingEvents.add(campaign);
            SdkLog.i(TAG, StringDecoder.decode(new byte[]{}, "") + campaign.key);
            return;
        }
        SdkLog.i(TAG, StringDecoder.decode(new byte[]{}, "") + campaign.key);
    }

    /**
     * Forwards the receipt and its signature unchanged to sendRequest.
     */
    @Override
    public void onPurchasesUpdated(String data, String sign) {
        StringDecoder.decode(new byte[]{}, "");
        sendRequest(data, sign);
    }

    /**
     * The request is stored under its order id before dispatch, so it is kept for a retry whether
     * or not the send succeeds. If the order id is empty or the data is not valid JSON, nothing is
     * stored, but the request is still dispatched. A metric is recorded before the send and again
     * after a successful one.
     */
    private void sendRequest(String data, String signature) {
        StringDecoder.decode(new byte[]{}, "");
        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        PurchaseRequest request = new PurchaseRequest();
        request.payload.data = data;
        request.payload.signature = signature;
        request.payload.packageName = SdkState.getContext().getPackageName();
        try {
            JSONObject object = new JSONObject(request.payload.data);
            String orderId = object.optString(StringDecoder.decode(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(orderId)) {
                pendingRequests.put(orderId, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (RequestDispatcher.getInstance().dispatch(request)) {
            AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Maps the event name to an index 0 to 3 by comparing its hashCode first and then confirming
     * with equals. If no name matches, c keeps its initial 65535 and no handler runs.
     */
    private void handleEvent(Event event) {
        String str = event.name;
        char c = 65535;
        int hashCode = str.hashCode();
        if (hashCode != -2143118239) {
            if (hashCode != -181021032) {
                if (hashCode != 1055950126) {
                    if (hashCode == 2058727989) {
                        if (str.equals(StringDecoder.decode(new byte[]{}, ""))) {
                            c = 3;
                        }
                    }
                } else if (str.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    c = 1;
                }
            } else if (str.equals(StringDecoder.decode(new byte[]{}, ""))) {
                c = 0;
            }
        } else if (str.equals(StringDecoder.decode(new byte[]{}, ""))) {
            c = 2;
        }
        if (c == 0) {
            checkResponse(event);
        } else if (c == 1) {
            handleStatusResponse(event);
        } else if (c == 2) {
            cleanupExpired(event.data);
        } else if (c == 3) {
            handleResponseJson(event);
        }
    }

    /**
     * Iterates over a copy because sendRequest puts each entry back into pendingRequests under the
     * same order id, which would disturb iteration of the live map. Each entry is removed and then
     * resent, so a request whose data still yields an order id ends up in the map again.
     */
    private void retryPending() {
        if (pendingRequests != null) {
            if (!pendingRequests.isEmpty()) {
                Iterator<Map.Entry<String, PurchaseRequest>> iterator = new HashMap<>(pendingRequests).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PurchaseRequest> entry = iterator.next();
                    pendingRequests.remove(entry.getKey());
                    PurchaseRequest req = entry.getValue();
                    StringDecoder.decode(new byte[]{}, "");
                    sendRequest(req.payload.data, req.payload.signature);
                    iterator.remove();
                }
            }
        }
    }

    public void onRelease() {
    }



    /**
     * The payload is cast according to the event type, so a publisher sending another type would
     * raise ClassCastException here.
     */
    @Override
    public void onEventReceived(EventType eventType, Object data) {
        switch (eventType) {
            case ANALYTICS_EVENT_ATTRIBUTION_AND_CONVERSION_STATUS:
                handleEvent((Event) data);
                return;
            case ANALYTICS_EVENT_CACHE_CONFIG:
                dispatchCampaigns();
                return;
            case STATE_CHANGE:
                handleStateChange((ConnectionState.Status) data);
                return;
            default:
                return;
        }
    }

    /**
     * Only CONFIG_READY leads to any action; every other state is ignored.
     */
    private void handleStateChange(ConnectionState.Status state) {
        switch (state) {
            case CONFIG_READY:
                applyConfig();
                return;
            default:
                return;
        }
    }

    /**
     * Copies four optional fields from the purchase JSON, using an empty string for any that are
     * missing, and dispatches them. As in sendRequest, one metric is recorded before the send and
     * one after a successful send.
     */
    private void dispatchPayload(JSONObject data) {
        StringDecoder.decode(new byte[]{}, "");
        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        FeatureFlags request = new FeatureFlags();
        request.payload.name = data.optString(StringDecoder.decode(new byte[]{}, ""), "");
        request.payload.value = data.optString(StringDecoder.decode(new byte[]{}, ""), "");
        request.payload.detail = data.optString(StringDecoder.decode(new byte[]{}, ""), "");
        request.payload.extra = data.optString(StringDecoder.decode(new byte[]{}, ""), "");
        boolean sent = RequestDispatcher.getInstance().dispatch(request);
        if (sent) {
            AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    private void checkResponse(Event event) {
        try {
            new JSONObject(event.data).has(StringDecoder.decode(new byte[]{}, ""));
        } catch (JSONException e) {
        }
    }

    /**
     * Returns early when the data has a certain key. Data that is not valid JSON falls through to
     * the cleanup. Entries whose scaled ttl is before the current time are removed, and billing is
     * refreshed only when at least one entry was removed.
     */
    private void cleanupExpired(String data) {
        try {
            if (new JSONObject(data).has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException e) {
        }
        Iterator<CacheEntry> iterator = pendingEvents.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            if (((long) iterator.next().ttl) * 1000 < AdManager.getInstance().currentTime()) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            BillingFacade.refresh();
        }
    }

    /**
     * Builds one product entry for each tag whose SKU details are non-empty. Secondary tags go to
     * setCustomData and primary tags go to setEvents. A list is still pushed when it ends up
     * empty, as long as its tag list is non-null; nothing happens while pendingConfig is null.
     */
    @Override
    public void onReady() {
        if (this.pendingConfig != null) {
            if (this.pendingConfig.secondaryTags != null) {
                List<ProductEntry> purchases = new LinkedList<>();
                for (AdTag tag : this.pendingConfig.secondaryTags) {
                    String skuInfo = BillingFacade.getSkuDetails(tag.tagName);
                    if (!TextUtils.isEmpty(skuInfo)) {
                        ProductEntry event = new ProductEntry();
                        event.a = tag.tagName;
                        event.c = skuInfo;
                        event.d = BillingFacade.getPurchaseInfo(event.a);
                        event.b = StringDecoder.decode(new byte[]{}, "");
                        purchases.add(event);
                    }
                }
                EventRouter.getInstance().setCustomData(purchases);
            }
            if (this.pendingConfig.primaryTags != null) {
                List<ProductEntry> events = new LinkedList<>();
                for (AdTag tag2 : this.pendingConfig.primaryTags) {
                    String skuInfo = BillingFacade.getSkuDetails(tag2.tagName);
                    if (!TextUtils.isEmpty(skuInfo)) {
                        ProductEntry event2 = new ProductEntry();
                        event2.a = tag2.tagName;
                        event2.c = skuInfo;
                        event2.d = BillingFacade.getPurchaseInfo(event2.a);
                        event2.b = StringDecoder.decode(new byte[]{}, "");
                        events.add(event2);
                    }
                }
                EventRouter.getInstance().setEvents(events);
            }
        }
    }

    /**
     * Reads a nested status object, and only code 0 records a metric. The other branches just
     * build strings, and any parse error is swallowed.
     */
    private void handleStatusResponse(Event event) {
        StringDecoder.decode(new byte[]{}, "");
        try {
            JSONObject jsonObject = new JSONObject(event.data);
            if (jsonObject.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject status = jsonObject.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (status.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int code = status.getInt(StringDecoder.decode(new byte[]{}, ""));
                    String message = StringDecoder.decode(new byte[]{}, "") + code;
                    if (code == 0) {
                        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            } else if (jsonObject.has(StringDecoder.decode(new byte[]{}, ""))) {
                String message = StringDecoder.decode(new byte[]{}, "") + jsonObject.getString(StringDecoder.decode(new byte[]{}, ""));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Code 200 records a metric and releases the order id. Code -1 releases it without a metric.
     * Any other code keeps the request in pendingRequests, so the next retryPending resends it.
     */
    private void handleResponseJson(Event event) {
        StringDecoder.decode(new byte[]{}, "");
        try {
            JSONObject jsonObject = new JSONObject(event.data);
            if (jsonObject.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject status = jsonObject.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (status.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int code = status.getInt(StringDecoder.decode(new byte[]{}, ""));
                    if (code == 200) {
                        AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
                        String orderId = status.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            String message = StringDecoder.decode(new byte[]{}, "") + code;
                            pendingRequests.remove(orderId);
                        }
                    } else if (code == -1) {
                        String orderId2 = status.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(orderId2)) {
                            String message = StringDecoder.decode(new byte[]{}, "") + code;
                            pendingRequests.remove(orderId2);
                        }
                    } else {
                        String message = StringDecoder.decode(new byte[]{}, "") + code;
                    }
                }
            } else if (jsonObject.has(StringDecoder.decode(new byte[]{}, ""))) {
                String message = StringDecoder.decode(new byte[]{}, "") + jsonObject.getString(StringDecoder.decode(new byte[]{}, ""));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves pending receipts to disk when the activity pauses; onActivityResumed merges them back.
     */
    public void onActivityPaused(Activity activity) {
        flushCache();
    }

    /**
     * Restores receipts saved by the last pause, merging them with whatever was added in memory
     * since.
     */
    public void onActivityResumed(Activity activity) {
        loadCache();
    }
}
