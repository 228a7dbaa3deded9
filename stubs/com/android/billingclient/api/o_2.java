// Stand-in for Google Play Billing's listener of an asynchronous purchases query (com.android.billingclient), not
// served under this name.
package com.android.billingclient.api;

import java.util.List;

public interface o_2 {
    void c(h_2 billingResult, List<n_2> records);
}
