// Stand-in for Google Play Billing's product details (com.android.billingclient), not served under this name.
// Only a test's own call (d_2.testAddProduct) makes one; the price text is formatted from the micros and currency.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;

public final class q_2 {
    private final String type;
    private final String sku;
    private final String title;
    private final long priceMicros;
    private final String currencyCode;

    q_2(String type, String sku, String title, long priceMicros, String currencyCode) {
        this.type = type;
        this.sku = sku;
        this.title = title;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    /** The product id. */
    public String n() {
        return sku;
    }

    /** The product type. */
    public String q() {
        return type;
    }

    /** The title. */
    public String i() {
        return title;
    }

    /** The price as shown to the buyer. */
    public String k() {
        // Formatted locally here; the library's SkuDetails returns the price text Play sent.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(priceMicros / 1000000d);
    }

    /** The price in millionths of the currency unit. */
    public long l() {
        return priceMicros;
    }

    /** The ISO 4217 currency code. */
    public String m() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "product " + sku + " (" + type + ") " + title + " " + priceMicros + " " + currencyCode;
    }
}
