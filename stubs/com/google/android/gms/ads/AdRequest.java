// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), which is not built here.
// A request carries its own serial number, which the stand-in's loads and queries are made from.
package com.google.android.gms.ads;

import java.util.concurrent.atomic.AtomicLong;

public class AdRequest {

    private static final AtomicLong SERIALS = new AtomicLong();

    private final long serial;

    private AdRequest(Builder builder) {
        this.serial = SERIALS.incrementAndGet();
    }

    long serial() {
        return serial;
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
