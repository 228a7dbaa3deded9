// Stand-in for Google Play Billing's consume params (com.android.billingclient), not served under this name.
package com.android.billingclient.api;

public final class i_2 {
    private final String purchaseToken;

    private i_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    String purchaseToken() {
        return purchaseToken;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static final class a_2 {
        private String purchaseToken;

        /** Sets the token of the purchase to consume. */
        public a_2 a(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public i_2 a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("purchase token is required");
            }
            return new i_2(purchaseToken);
        }
    }
}
