// Stand-in for Google Play Billing's acknowledge params (com.android.billingclient), not served under this name.
package com.android.billingclient.api;

public final class b {
    private final String purchaseToken;

    private b(String purchaseToken) {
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

        /** Sets the token of the purchase to acknowledge. */
        public a_2 a(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public b a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("purchase token is required");
            }
            return new b(purchaseToken);
        }
    }
}
