// Stand-in for Google Play Billing's purchase (com.android.billingclient), not served under this name: read from
// the JSON and signature the stand-in client hands out (see d_2), under the stand-in's own JSON keys.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class m_2 {
    static final String KEY_ORDER = "orderId";
    static final String KEY_PACKAGE = "packageName";
    static final String KEY_PRODUCT = "productId";
    static final String KEY_TIME = "purchaseTime";
    static final String KEY_STATE = "purchaseState";
    static final String KEY_TOKEN = "purchaseToken";
    static final String KEY_ACKNOWLEDGED = "acknowledged";

    private final String json;
    private final String signature;
    private final JSONObject data;

    public m_2(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    /** The JSON it was read from. */
    public String d() {
        return json;
    }

    /** The signature of that JSON. */
    public String i() {
        return signature;
    }

    /** The product id. */
    public String j() {
        return data.optString(KEY_PRODUCT);
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int f() {
        // Returns the stored JSON value as is; the library's Purchase maps its stored state to its
        // own constants instead.
        return data.optInt(KEY_STATE);
    }

    /** The purchase token (what the app reports as the purchase's token). */
    public String c() {
        return data.optString(KEY_TOKEN);
    }

    /** The purchase token (what the app hands to the acknowledge and consume params). */
    public String h() {
        return data.optString(KEY_TOKEN);
    }

    /** The order id. */
    public String k() {
        return data.optString(KEY_ORDER);
    }

    /** Whether it was acknowledged when it was queried. */
    public boolean l() {
        return data.optBoolean(KEY_ACKNOWLEDGED);
    }

    @Override
    public String toString() {
        return "purchase " + json;
    }

    /** The answer of a purchases query: its result and the purchases. */
    public static class b {
        private final h_2 billingResult;
        private final List<m_2> purchases;

        public b(h_2 billingResult, List<m_2> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        /** The purchases (the list itself, which callers may add to). */
        public List<m_2> b() {
            return purchases;
        }

        /** The response code. */
        public int c() {
            return billingResult.b();
        }
    }
}
