// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms:play-services-ads), which is
// not built here. Callers override the events they want; the others do nothing, as with any listener base.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
