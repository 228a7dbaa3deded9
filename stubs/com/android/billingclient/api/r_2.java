// Stand-in for Google Play Billing's product-details query params (com.android.billingclient), not served under this
// name: the product ids asked for and their product type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class r_2 {
    private final List<String> skus;
    private final String type;

    private r_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    List<String> skus() {
        return skus;
    }

    String type() {
        return type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static final class a_2 {
        private List<String> skus;
        private String type;

        /** Sets the product ids. */
        public a_2 a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** Sets the product type. */
        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public r_2 a() {
            if (skus == null || type == null) {
                throw new IllegalArgumentException("product ids and type are required");
            }
            return new r_2(skus, type);
        }
    }
}
