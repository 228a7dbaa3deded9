/*
 * Wraps a billing client for one activity. It connects on construction, caches product details
 * fetched by querySkuDetails in a synchronized map, and lets purchaseSku launch purchase flows
 * from those cached details once the connection state is OK. Purchase updates reach handlePurchase
 * through b(), whether the client pushes them to this p_2 listener or queryPurchases and
 * refreshPurchases pull them. handlePurchase acknowledges subscription purchases, consumes the
 * rest, then notifies the BillingListener and reports analytics. Requests go through
 * executeServiceRequest, which runs them at once while connected and otherwise after a fresh
 * connection; only connection callbacks write the connected flag and connectionState.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.android.billingclient.api.i_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.r_2;
import com.android.billingclient.api.s_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import events.EventData;
import codec.StringDecoder;

public class BillingManager implements p_2 {

    /**
     * Value of connectionState until the first setup callback arrives, so isReady() stays false
     * until then.
     */
    public static final int UNSET_STATE = -1;

    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final String EMPTY_PREFIX = StringDecoder.decode(new byte[]{}, "");

    /**
     * Product details keyed by each entry's n() value and filled by querySkuDetails callbacks.
     * Every read and write locks on this map itself, because billing callbacks may run on a
     * different thread from the public getters.
     */
    private final Map<String, q_2> skuDetailsMap = new HashMap<>();
    /**
     * Holds purchases whose acknowledge or consume call returned code 0; handleQueryResult empties
     * it before each successful query result is replayed.
     */
    private final Set<m_2> acknowledgedPurchases = new HashSet<>();

    private final Activity activity;
    private final BillingListener listener;

    private com.android.billingclient.api.d_2 billingClient;
    /**
     * Last setup response code; stays UNSET_STATE until the first setup callback arrives.
     */
    private int connectionState = UNSET_STATE;
    /**
     * Set true on a successful setup and false when the service reports a disconnect;
     * executeServiceRequest uses it to decide whether to reconnect first.
     */
    private boolean connected;
    /**
     * The two sets grow by type each time querySkuDetails is called, before the query is sent, so
     * they hold requested skus even when the query later fails.
     */
    private Set<String> subscriptionSkus = new ArraySet<>();
    private Set<String> inAppSkus = new ArraySet<>();
    /**
     * Purchase tokens already passed to consumePurchase; created lazily on the first call.
     */
    private Set<String> requestedSkus;

    /**
     * Builds the client with this object registered as its purchase listener, then starts
     * connecting at once. onConnected fires only if the listener is non-null and setup returns
     * code 0.
     */
    public BillingManager(Activity activity, BillingListener listener) {

        Logger.logInfo(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        this.activity = activity;
        this.listener = listener;
        billingClient = com.android.billingclient.api.d_2.a(activity).b().a(this).a();
        Logger.logInfo(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        startConnection(new Runnable() {
            @Override
            public void run() {
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onConnected();
                }
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
            }

        });
    }

    /**
     * Returns the cached details for the sku, or null when querySkuDetails has not yet stored it.
     */
    public q_2 getSkuDetails(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return skuDetailsMap.get(sku);
            }
        }
        return null;
    }

    boolean isReady() {
        // 0 is the OK response code
        return connectionState == 0;
    }

    /**
     * Returns the cached entry's k() value, or an empty string when the sku is not cached or maps
     * to null; the next three getters follow the same pattern with l(), i() and m().
     */
    public String getPrice(String sku) {

        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                q_2 skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.k();
                }
            }
        }
        return "";
    }

    /**
     * Falls back to 0 rather than throwing, so callers cannot tell an uncached sku from a zero
     * value.
     */
    public long getPriceMicros(String sku) {

        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                q_2 skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.l();
                }
            }
        }
        return 0;
    }

    public String getTitle(String sku) {

        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                q_2 skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.i();
                }
            }
        }
        return "";
    }

    public String getCurrency(String sku) {

        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                q_2 skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.m();
                }
            }
        }
        return "";
    }

    /**
     * Ends and drops the client only when it exists and b() is true; otherwise the client is left
     * as it is.
     */
    public void disconnect() {

        Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (billingClient != null && billingClient.b()) {
            billingClient.a();
            billingClient = null;
        }
    }

    /**
     * Runs after a connection is available. For the type that matches the decoded constant, it
     * returns silently when isSubscriptionSupported() is false.
     */
    public void queryPurchases(final String type) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (type.equals(StringDecoder.decode(new byte[]{}, "")) && !isSubscriptionSupported()) {
                    return;
                }
                billingClient.a(type, new o_2() {
                    @Override
                    public void c(com.android.billingclient.api.h_2 billingResult, List<n_2> list) {
                        try {
                            // On code 0, each returned item is rebuilt as an m_2 from its b() and
                            // e() values and wrapped with the original result, so
                            // handleQueryResult sees the same shape refreshPurchases produces.
                            if (billingResult.b() == 0) {
                                List<m_2> purchases = new ArrayList<>();
                                for (n_2 item : list) {
                                    purchases.add(new m_2(item.b(), item.e()));
                                }
                                m_2.b result = new m_2.b(billingResult, purchases);
                                Logger.logInfo(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + billingResult + StringDecoder.decode(new byte[]{}, "") + result.b());
                                handleQueryResult(result);
                            } else {
                                StringDecoder.decode(new byte[]{}, "");
                                String.format(StringDecoder.decode(new byte[]{}, ""), billingResult.b(), billingResult.a());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public boolean purchaseSku(String sku) {
        return purchaseSku(sku, "", "");
    }

    /**
     * A cached sku is judged by comparing its q() value with the decoded constant; an uncached sku
     * falls back to set membership or a prefix test.
     */
    public boolean isSubscriptionSku(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return TextUtils.equals(skuDetailsMap.get(sku).q(), StringDecoder.decode(new byte[]{}, ""));
            }
            return inAppSkus.contains(sku) || sku.startsWith(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Returns false without contacting the client when the sku has no cached details, so
     * querySkuDetails must have succeeded for it first.
     */
    public boolean purchaseSku(String sku, String obfuscatedAccountId, String obfuscatedProfileId) {
        synchronized (skuDetailsMap) {
            if (!skuDetailsMap.containsKey(sku)) {
                return false;
            }
            return purchaseDetails(skuDetailsMap.get(sku), obfuscatedAccountId, obfuscatedProfileId);
        }
    }

    /**
     * Purchase-update callback, also called directly by handleQueryResult. The listener hears
     * every response code before any purchase is handled; code 1 shows a short toast, and code 0
     * with a non-null list handles each purchase in order.
     */
    @Override
    public void b(com.android.billingclient.api.h_2 billingResult, @Nullable List<m_2> purchases) {

        int responseCode = billingResult.b();
        listener.onResponseCode(responseCode);
        if (responseCode == 0 && purchases != null) {
            for (m_2 purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == 1) {
            // 1 means the user canceled
            Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, ""));
            Toast.makeText(activity, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, "") + responseCode + billingResult.a());
        }
    }

    /**
     * Queries purchases synchronously on the connection thread. The second result is merged into
     * the first only when subscriptions are supported and that query returned 0, and the elapsed
     * time since the first call is logged after each query.
     */
    public void refreshPurchases() {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                long time = System.currentTimeMillis();

                m_2.b result = billingClient.b(StringDecoder.decode(new byte[]{}, ""));
                Logger.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - time) + StringDecoder.decode(new byte[]{}, ""));
                if (isSubscriptionSupported()) {
                    m_2.b subscriptionResult = billingClient.b(StringDecoder.decode(new byte[]{}, ""));
                    Logger.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - time) + StringDecoder.decode(new byte[]{}, ""));
                    Logger.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + subscriptionResult.c() + StringDecoder.decode(new byte[]{}, "") + subscriptionResult.b().size());

                    if (subscriptionResult.c() == 0) {
                        result.b().addAll(subscriptionResult.b());
                    } else {
                        Logger.logError(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                } else if (result.c() == 0) {
                    Logger.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                } else {
                    Logger.logInfo(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + result.c());
                }

                // handleQueryResult checks only the first result's code, so if the first query
                // fails, the merged subscription purchases are dropped as well.
                handleQueryResult(result);
            }
        });
    }

    public boolean purchaseDetails(q_2 skuDetails) {
        return purchaseDetails(skuDetails, "", "");
    }

    public boolean purchaseDetails(q_2 skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {

        if (!isReady()) {
            return false;
        }

        String accountID = StringDecoder.decode(new byte[]{}, "") + obfuscatedAccountId + StringDecoder.decode(new byte[]{}, "") + obfuscatedProfileId;
        com.android.billingclient.api.g_2 flowParams;
        if (!TextUtils.isEmpty(obfuscatedAccountId) && !TextUtils.isEmpty(obfuscatedProfileId)) {
            flowParams = com.android.billingclient.api.g_2.l().a(skuDetails).a(obfuscatedAccountId).b(obfuscatedProfileId).a();
        } else {
            flowParams = com.android.billingclient.api.g_2.l().a(skuDetails).a();
        }
        return billingClient.a(activity, flowParams).b() == 0;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Only purchases with f() equal to 1 continue. Subscription purchases are acknowledged with
     * their h() token and the others are consumed with it, and each success path records the
     * purchase, calls onPurchase, then reports the event.
     */
    private void handlePurchase(final m_2 purchase) {

        final EventData event = new EventData();
        event.name = AppConstants.EVENT_PURCHASE;
        event.sku = purchase.j();
        Logger.logInfo(TAG, String.format(StringDecoder.decode(new byte[]{}, ""), purchase.k(), purchase.f(), purchase.d()));
        // only purchases in state 1 (purchased) are processed
        if (purchase.f() != 1) {
            return;
        }
        if (isSubscriptionPurchase(purchase)) {

            com.android.billingclient.api.b acknowledgePurchaseParams = com.android.billingclient.api.b.b().a(purchase.h()).a();
            billingClient.a(acknowledgePurchaseParams, new com.android.billingclient.api.c_2() {
                @Override
                public void b(com.android.billingclient.api.h_2 billingResult) {
                    if (billingResult == null || billingResult.b() != 0) {
                        return;
                    }
                    acknowledgedPurchases.add(purchase);
                    listener.onPurchase(purchase);
                    Logger.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + purchase.d());

                    // On the acknowledge path, the event is reported only when c() is non-empty;
                    // the consume path reports without that check.
                    if (purchase != null && !TextUtils.isEmpty(purchase.c())) {
                        reportPurchaseEvent(purchase, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });

        } else {
            i_2.a_2 consumeParams = i_2.b()
                    .a(purchase.h());

            billingClient.a(consumeParams.a(), new com.android.billingclient.api.j_2() {
                @Override
                public void a(com.android.billingclient.api.h_2 billingResult, String value) {
                    if (billingResult.b() == 0) {
                        acknowledgedPurchases.add(purchase);
                        listener.onPurchase(purchase);

                        Logger.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + purchase.d());
                        reportPurchaseEvent(purchase, StringDecoder.decode(new byte[]{}, ""));

                    }
                }
            });
        }

        // Runs right after the acknowledge or consume request is sent, before its callback
        // returns.
        Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, "") + purchase + StringDecoder.decode(new byte[]{}, "") + purchase.i() + purchase.l());
    }

    /**
     * The callback is always forwarded the raw result, including failures and null lists; only
     * code 0 with a non-null list updates the cache, and a later entry with the same n() key
     * replaces an earlier one.
     */
    public void querySkuDetails(final String type, final List<String> skus, final s_2 callback) {

        if (TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), type)) {
            subscriptionSkus.addAll(skus);
        } else {
            inAppSkus.addAll(skus);
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                r_2.a_2 builder = r_2.c();
                builder.a(skus).a(type);
                billingClient.a(builder.a(), new s_2() {
                    @Override
                    public void a(com.android.billingclient.api.h_2 billingResult, List<q_2> skuDetailsList) {
                        if ((billingResult.b() == 0) && skuDetailsList != null) {
                            synchronized (skuDetailsMap) {

                                for (q_2 details : skuDetailsList) {
                                    Logger.logInfo(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + details);
                                    skuDetailsMap.put(details.n(), details);
                                }
                            }
                        }
                        callback.a(billingResult, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Runs the request inline while connected; otherwise starts a new connection and runs it only
     * if setup returns code 0, so requests made while setup fails are dropped.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Each token is recorded before the consume request is sent and never removed here, so any
     * later call with the same token returns early even if the first request failed.
     */
    public void consumePurchase(final String purchaseToken, final String consumePurchaseInfo) {
        if (requestedSkus == null) {
            requestedSkus = new HashSet<>();
        } else if (requestedSkus.contains(purchaseToken)) {
            Logger.logVerbose(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        requestedSkus.add(purchaseToken);

        final com.android.billingclient.api.j_2 consumeListener = new com.android.billingclient.api.j_2() {
            @Override
            public void a(com.android.billingclient.api.h_2 billingResult, String value) {
                // Passes the callback's string and response code straight through; unlike the
                // consume path in handlePurchase, it neither records nor reports the purchase.
                listener.onConsumed(value, billingResult.b());
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                i_2.a_2 consumeParams = i_2.b()
                        .a(purchaseToken);
                billingClient.a(consumeParams.a(), consumeListener);
            }
        });
    }

    /**
     * Same test as isSubscriptionSku, applied to the purchase's j() value.
     */
    public boolean isSubscriptionPurchase(m_2 purchase) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(purchase.j())) {
                return TextUtils.equals(skuDetailsMap.get(purchase.j()).q(), StringDecoder.decode(new byte[]{}, ""));
            }
            return inAppSkus.contains(purchase.j()) || purchase.j().startsWith(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Ignores failed results and results that arrive after disconnect has cleared the client. On
     * success, it replays the purchases through b() with a result built with code 0, so they go
     * through the same handling as pushed updates.
     */
    private void handleQueryResult(m_2.b result) {

        if (billingClient == null || result.c() != 0) {
            Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, "") + result.c() + StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, ""));

        acknowledgedPurchases.clear();

        com.android.billingclient.api.h_2.a_2 builder = com.android.billingclient.api.h_2.c();
        builder.a(0);
        b(builder.a(), result.b());
    }

    /**
     * Synchronous feature check on the current client; any code other than 0 is logged and treated
     * as unsupported.
     */
    public boolean isSubscriptionSupported() {

        com.android.billingclient.api.h_2 billingResult = billingClient.a(StringDecoder.decode(new byte[]{}, ""));
        if (billingResult.b() != 0) {

            Logger.logInfo(TAG, StringDecoder.decode(new byte[]{}, "") + billingResult.b());
        }
        return billingResult.b() == 0;
    }

    /**
     * On code 0, connected is set and the runnable runs before connectionState is assigned. On the
     * first connection, isReady() inside the runnable therefore still sees UNSET_STATE.
     */
    public void startConnection(final Runnable runnable) {
        billingClient.a(new com.android.billingclient.api.f_2() {
            @Override
            public void a(com.android.billingclient.api.h_2 billingResult) {

                final int responseCode = billingResult.b();

                StringDecoder.decode(new byte[]{}, "");

                String detail = StringDecoder.decode(new byte[]{}, "") + responseCode;

                if (responseCode == 0) {
                    connected = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                connectionState = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Does nothing for a null purchase or an sku with no cached details. The service label
     * switches on status, and the two analytics calls sit in separate try blocks so a failure in
     * the first does not skip the second.
     */
    private void reportPurchaseEvent(m_2 purchase, String status) {

        if (purchase == null) {
            return;
        }

        q_2 skuDetails = getSkuDetails(purchase.j());
        if (skuDetails == null) {
            return;
        }

        String service = StringDecoder.decode(new byte[]{}, "");
        if (TextUtils.equals(status, StringDecoder.decode(new byte[]{}, ""))) {
            service = StringDecoder.decode(new byte[]{}, "");
        }

        // l() is treated as millionths of a currency unit, for example 2990000 gives a price of
        // 2.99.
        double price = skuDetails.l() / 1000000d;
        String currencyCode = skuDetails.m();

        String purchaseToken = purchase.c();
        try {
            com.appsflyer.EventLog.logPurchase(service, price, currencyCode, purchaseToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            com.appsflyer.AttributionLog.logEvent(app.analytics2.AppContext.getAppContext(), service, skuDetails.k() + StringDecoder.decode(new byte[]{}, "")
                    + currencyCode + StringDecoder.decode(new byte[]{}, "") + skuDetails.l());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * onResponseCode receives every code passed to b(). onPurchase follows a successful
     * acknowledge or consume. onConsumed comes from consumePurchase, and onConnected comes from
     * the constructor's first successful connection.
     */
    public interface BillingListener {
        void onResponseCode(int responseCode);

        void onPurchase(m_2 purchase);

        void onConsumed(String value, int responseCode);

        void onConnected();
    }

    public interface RetryListener {
        void onRetry(int retryCount);
    }
}
