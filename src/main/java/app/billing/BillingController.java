/*
 * Singleton that holds one BillingManager, registers in-app and subscription product ids, requests
 * their details and turns purchase events into calls on the shared BillingCallback. connect must
 * run first, since getSkuTitle, recordPurchase, onPurchase and similar methods use client
 * directly. setProductIds fills the two sku sets and starts one detail query per non-empty list,
 * and each query's outcome moves the pending and done flags. When both pending flags are true
 * again, BillingState.callback gets onReady. onPurchase later uses the same sku sets to route a
 * purchase to onPurchased or onPurchasesUpdated.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.h_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.s_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import codec.StringDecoder;

import app.analytics2.AnalyticsSdk;

class BillingController implements BillingManager.BillingListener {

    private static String logTag = "";

    /**
     * Set by connect and cleared by disconnect; null before the first connect.
     */
    private BillingManager client;
    private Set<String> inAppSkus;// список товаров в приложении
    private Set<String> subsSkus;// список подписок в приложении
    /**
     * Both pending flags start true. querySkus lowers one while its request runs and raises it
     * again only on success, so a failed query leaves it false.
     */
    private boolean inAppPending = true;
    private boolean subsPending = true;
    /**
     * Set true only after a successful detail query for that kind, and never reset.
     */
    private boolean inAppDone = false;
    private boolean subsDone = false;


    public String getSkuTitle(String sku) {
        return client.getPrice(sku);
    }

    public long getSkuPriceMicros(String sku) {
        long micros = client.getPriceMicros(sku);
        return micros;
    }

    private BillingController() {
        inAppSkus = new ArraySet<>();
        subsSkus = new ArraySet<>();
    }

    public static BillingController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isReadyForPurchases() {
        boolean connected = client != null && client.isReady();
        // Ready when connected and either both pending flags are true (no request running or
        // failed) or both kinds have finished successfully; before setProductIds, a connected
        // client is already ready.
        boolean inApp = inAppPending && subsPending;
        boolean subs = inAppDone && subsDone;
        boolean result = client != null && connected && (inApp || subs);
        String message = StringDecoder.decode(new byte[]{}, "") + result
                + StringDecoder.decode(new byte[]{}, "") + connected
                + StringDecoder.decode(new byte[]{}, "") + inAppPending
                + StringDecoder.decode(new byte[]{}, "") + subsPending
                + StringDecoder.decode(new byte[]{}, "") + inAppDone
                + StringDecoder.decode(new byte[]{}, "") + subsDone;
        return result;
    }

    public boolean hasPurchase(String productId) {
        boolean result = client.purchaseSku(productId);
        String message = StringDecoder.decode(new byte[]{}, "") + result;
        return result;
    }

    public String getPurchaseData(String sku) {
        return client.getTitle(sku);
    }

    public boolean isSkuOwned(String sku) {
        return client != null && client.isSubscriptionSku(sku);
    }


    /**
     * <h3>Запросить покупки</h3>
     */
    public void queryPurchases() {
        if (client == null) return;

        // Only connection state 0 lets the purchase queries run; any other value returns silently.
        boolean state = client.getConnectionState() == 0;

        if (!state) return;

        // Purchases are queried twice, once for each decoded type argument.
        client.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
        client.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
    }

    public boolean recordPurchase(String skuId, String secret, String accountId) {
        boolean result = client.purchaseSku(skuId, secret, accountId);
        String message = StringDecoder.decode(new byte[]{}, "") + result;
        return result;
    }

    public void setProductIds(String[] inAppList, String[] subsList) {
        String message = StringDecoder.decode(new byte[]{}, "");
        // Null or empty lists are skipped, so that kind's pending flag is never lowered.
        if (inAppList != null && inAppList.length > 0) {
            // Ids enter the set before the query, so onPurchase can match them even if the detail
            // query fails; duplicates collapse in the set but are still sent in the raw array.
            inAppSkus.addAll(Arrays.asList(inAppList));
            querySkus(StringDecoder.decode(new byte[]{}, ""), inAppList);
        }

        if (subsList != null && subsList.length > 0) {
            subsSkus.addAll(Arrays.asList(subsList));
            querySkus(StringDecoder.decode(new byte[]{}, ""), subsList);
        }
    }

    public String getSkuInfo(String productId) {
        String result = client.getCurrency(productId);
        return result;
    }

    /**
     * <h2>Создать менеджер покупок для активности</h2>
     */
    public void connect(Activity activity) {
        // This controller is the listener, so manager events come back to onPurchase, onConsumed
        // and onResponseCode.
        client = new BillingManager(activity, this);
    }

    /**
     * <h3>
     * Запросить продукты
     * </h3>
     *
     * @param subsType тип полученных товаров
     * @param skus     массив со списком запрашиваемых productId
     */
    private void querySkus(final String subsType, final String[] skus) {

        if (client == null) return;

        // Unlike queryPurchases, any state of zero or more is enough here; a negative state skips
        // the query and leaves the flags unchanged.
        boolean connectState = client.getConnectionState() > -1;

        if (!connectState) return;

        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
        // The flag for this kind drops before the asynchronous request, so isReadyForPurchases
        // reports false until it succeeds.
        if (TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), subsType)) {
            inAppPending = false;
        } else {
            subsPending = false;
        }
        client.querySkuDetails(subsType, skuList, new s_2() {
            @Override
            public void a(h_2 responseCode, List<q_2> skuDetailsList) {

                // A non-null first argument whose b() is non-zero counts as failure and leaves the
                // pending flag lowered; a null first argument counts as success.
                if (responseCode != null && responseCode.b() != 0) {
                    String message = StringDecoder.decode(new byte[]{}, "");
                    String messagehe = StringDecoder.decode(new byte[]{}, "") + subsType
                            + StringDecoder.decode(new byte[]{}, "") + responseCode.b()
                            + StringDecoder.decode(new byte[]{}, "") + responseCode.a();
                } else {
                    String message = StringDecoder.decode(new byte[]{}, "");
                    String messagestf = StringDecoder.decode(new byte[]{}, "") + subsType;
                    if (skuDetailsList != null) {
                        String message2 = StringDecoder.decode(new byte[]{}, "");
                        String messageea = StringDecoder.decode(new byte[]{}, "") + skuDetailsList.size();
                    }
                    // Raising both flags marks this kind as settled and loaded.
                    if (TextUtils.equals(subsType, StringDecoder.decode(new byte[]{}, ""))) {
                        inAppPending = true;
                        inAppDone = true;
                    } else {
                        subsPending = true;
                        subsDone = true;
                    }
                }
                // BillingState.callback must already be set by BillingFacade.init. Example: with
                // only in-app ids given, subsPending was never lowered, so the in-app success
                // alone fires onReady.
                if (inAppPending && subsPending) {
                    BillingState.callback.onReady();
                }
            }
        });
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConsumed(String skuId, int result) {
        String message = StringDecoder.decode(new byte[]{}, "") + skuId
                + StringDecoder.decode(new byte[]{}, "") + result;
    }

    @Override
    public void onPurchase(m_2 purchase) {
        String message = StringDecoder.decode(new byte[]{}, "") + purchase.j();
        Logger.logInfo(logTag, StringDecoder.decode(new byte[]{}, "") + purchase.toString());

        // Purchases with an empty product id are reported through Log.e, whatever the Logger debug
        // switch says, and dropped.
        String productId = purchase.j();
        if (TextUtils.isEmpty(productId)) {
            Log.e(logTag, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // A subscription purchase whose id is in subsSkus goes to onPurchased; any other purchase
        // reaches onPurchasesUpdated only if its id is in inAppSkus, and is otherwise ignored.
        if (client.isSubscriptionPurchase(purchase) && subsSkus.contains(productId)) {
            StringDecoder.decode(new byte[]{}, "");
            AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
            String result = "";
            // If parsing or adding the package name fails, result stays empty and onPurchased is
            // still called with it.
            try {
                JSONObject data = new JSONObject(purchase.d());
                // Needs BillingState.currentActivity, which init sets.
                data.put(StringDecoder.decode(new byte[]{}, ""), BillingState.currentActivity.getPackageName());
                result = data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            BillingState.callback.onPurchased(result);
        } else if (inAppSkus.contains(productId)) {
            StringDecoder.decode(new byte[]{}, "");
            AnalyticsSdk.trackMetric(StringDecoder.decode(new byte[]{}, ""), 1, true);
            String result = purchase.d();
            String sig = purchase.i();
            BillingState.callback.onPurchasesUpdated(result, sig);
        }
    }

    @Override
    public void onResponseCode(int code) {
        // Every code the manager reports is forwarded unfiltered as an error.
        BillingState.callback.onError(code);
    }

    public void disconnect(Activity activity) {
        // With client null, isSkuOwned and isReadyForPurchases return false and both query methods
        // do nothing until connect runs again.
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    public void onResume(Activity activity) {

    }

    /**
     * The JVM creates INSTANCE once, on the first getInstance call.
     */
    private static final class InstanceHolder {
        static final BillingController INSTANCE = new BillingController();
    }

    static {
        // Tag is resolved once at class load.
        logTag = StringDecoder.decode(new byte[]{}, "");
    }
}
