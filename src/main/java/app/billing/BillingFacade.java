/*
 * Static entry point for the app. init stores the activity and callback in BillingState, creates
 * the controller's manager and sends one analytics map; the other methods forward to the
 * BillingController singleton. init must come first, since sendEvent and purchase handling read
 * BillingState.currentActivity and callback. After close drops the manager, lookups that use it
 * directly need init to run again.
 */
package app.billing;

import android.app.Activity;

import androidx.collection.ArrayMap;

import codec.StringDecoder;

import app.analytics2.AnalyticsSdk;
import app.prefs.Prefs;

public class BillingFacade {
    private static String logTag = StringDecoder.decode(new byte[]{}, "");

    public static void init(Activity activity, BillingCallback callback) {

        // Debug logging follows the debuggable flag read through Prefs.
        Logger.setDebugEnabled(Prefs.isDebuggable(activity));
        BillingState.currentActivity = activity;
        BillingState.callback = callback;
        BillingController.getInstance().connect(activity);
        // Anonymous ArrayMap subclass filled in its instance initializer before being sent.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>() {{
            put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }};
        AnalyticsSdk.trackMap(StringDecoder.decode(new byte[]{}, ""), params);
    }

    public static void release(Activity activity) {
        BillingController.getInstance().onResume(activity);
    }

    public static boolean isPurchased(String skuId) {
        boolean result = BillingController.getInstance().isSkuOwned(skuId);
        String message = skuId + StringDecoder.decode(new byte[]{}, "") + result;
        return result;
    }

    public static void setAccountId(String account) {
        BillingState.accountId = account;
    }

    /**
     * Same as sendEvent with an empty secret and account id.
     */
    public static void trackEvent(String skuId) {
        sendEvent(skuId, "", "");
    }

    public static String getSkuDetails(String skuId) {
        String result = BillingController.getInstance().getSkuTitle(skuId);
        return result;
    }

    public static long getPriceMicros(String skuId) {
        long result = BillingController.getInstance().getSkuPriceMicros(skuId);
        return result;
    }

    public static boolean isReady() {
        boolean result = BillingController.getInstance().isReadyForPurchases();
        return result;
    }

    public static String getSkuInfo(String skuId) {
        String result = BillingController.getInstance().getSkuInfo(skuId);
        return result;
    }

    public static void close(Activity activity) {
        BillingController.getInstance().disconnect(activity);
    }

    public static void setProductIds(String[] inAppIds, String[] subsIds) {
        BillingController.getInstance().setProductIds(inAppIds, subsIds);
    }

    /**
     * Does nothing unless the manager's connection state is 0.
     */
    public static void refresh() {
        BillingController.getInstance().queryPurchases();
    }

    /**
     * <h3>
     * Выполнить операцию с товаром в UI-потоке
     * </h3>
     */
    public static void sendEvent(final String skuId, final String secret, final String accountId) {
        // recordPurchase runs on the stored activity's UI thread, so this returns before it
        // completes, and its boolean result is discarded.
        BillingState.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingController.getInstance().recordPurchase(skuId, secret, accountId);
            }
        });
    }

    public static String getPurchaseInfo(String sku) {
        return BillingController.getInstance().getPurchaseData(sku);
    }

}
