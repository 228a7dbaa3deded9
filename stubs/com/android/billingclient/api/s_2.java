// Stand-in for Google Play Billing's product-details listener (com.android.billingclient), not served under this name.
package com.android.billingclient.api;

import java.util.List;

public interface s_2 {
    void a(h_2 billingResult, List<q_2> skuDetailsList);
}
