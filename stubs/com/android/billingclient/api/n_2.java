// Stand-in for Google Play Billing's purchase record of an asynchronous query (com.android.billingclient), not
// served under this name: the purchase's JSON and its signature.
package com.android.billingclient.api;

public final class n_2 {
    private final String json;
    private final String signature;

    n_2(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    /** The purchase's JSON. */
    public String b() {
        return json;
    }

    /** The signature of that JSON. */
    public String e() {
        return signature;
    }
}
