// Stand-in for Google Play Billing's consume listener (com.android.billingclient), not served under this name.
// It hears the result and the purchase token it was asked to consume.
package com.android.billingclient.api;

public interface j_2 {
    void a(h_2 billingResult, String purchaseToken);
}
