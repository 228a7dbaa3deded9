// Stand-in for Google Play Billing's result of a call (com.android.billingclient), which is not served under the
// minified names the app calls. A result carries its response code (0 OK, 1 user canceled, ...) and a message.
package com.android.billingclient.api;

public final class h_2 {
    private final int code;
    private final String message;

    h_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The response code. */
    public int b() {
        return code;
    }

    /** The debug message. */
    public String a() {
        return message;
    }

    public static a_2 c() {
        return new a_2();
    }

    @Override
    public String toString() {
        return "response " + code + " " + message;
    }

    /** Builds a result. */
    public static final class a_2 {
        private int code;

        /** Sets the response code. */
        public a_2 a(int code) {
            this.code = code;
            return this;
        }

        public h_2 a() {
            return new h_2(code, "");
        }
    }
}
