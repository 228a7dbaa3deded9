/*
 * Callbacks through which the billing layer reports readiness, errors and purchases to the app.
 */
package app.billing;

public interface BillingCallback {
    void onReady();

    void onError(int responseCode);

    void onPurchased(String purchaseData);

    void onPurchasesUpdated(String json, String signature);
}
