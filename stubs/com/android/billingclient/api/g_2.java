// Stand-in for Google Play Billing's purchase-flow params (com.android.billingclient), not served under this name:
// the product to buy and the buyer's obfuscated account and profile ids.
package com.android.billingclient.api;

public final class g_2 {
    private final q_2 skuDetails;
    private final String accountId;
    private final String profileId;

    private g_2(q_2 skuDetails, String accountId, String profileId) {
        this.skuDetails = skuDetails;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    q_2 skuDetails() {
        return skuDetails;
    }

    public static a_2 l() {
        return new a_2();
    }

    public static final class a_2 {
        private q_2 skuDetails;
        private String accountId;
        private String profileId;

        /** Sets the product to buy. */
        public a_2 a(q_2 skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** Sets the obfuscated account id. */
        public a_2 a(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /** Sets the obfuscated profile id. */
        public a_2 b(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public g_2 a() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("product details are required");
            }
            return new g_2(skuDetails, accountId, profileId);
        }
    }
}
