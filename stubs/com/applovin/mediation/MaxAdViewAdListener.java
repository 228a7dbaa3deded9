// Stand-in for AppLovin MAX (com.applovin.mediation), an ad service that can't be had here.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
