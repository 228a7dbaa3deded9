// Stand-in for Google Play Billing's connection listener (com.android.billingclient), not served under this name.
package com.android.billingclient.api;

public interface f_2 {
    /** The connection was set up, or failed, with this result. */
    void a(h_2 billingResult);

    void onBillingServiceDisconnected();
}
