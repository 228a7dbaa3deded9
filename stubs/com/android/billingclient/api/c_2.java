// Stand-in for Google Play Billing's acknowledge listener (com.android.billingclient), not served under this name.
package com.android.billingclient.api;

public interface c_2 {
    void b(h_2 billingResult);
}
