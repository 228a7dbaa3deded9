// Stand-in for Google Play Billing's purchases-updated listener (com.android.billingclient), not served under this
// name. The client hands it the result of a purchase flow and the purchases it made (none, in the stand-in).
package com.android.billingclient.api;

import java.util.List;

public interface p_2 {
    void b(h_2 billingResult, List<m_2> purchases);
}
