// Stand-in for Google Mobile Ads' AdFormat (com.google.android.gms:play-services-ads), which is not built here.
package com.google.android.gms.ads;

/**
 * Only two of the SDK's ad formats are here.
 */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
