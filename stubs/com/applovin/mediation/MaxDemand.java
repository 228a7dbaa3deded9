// Stand-in for AppLovin MAX (com.applovin.mediation), an ad service that can't be had here: the demand the
// stand-in serves. Nothing fills until the integrator or a test offers demand for an ad unit; each load on that
// unit then brings a new ad from it, until the demand is withdrawn.
package com.applovin.mediation;

import java.util.HashMap;
import java.util.Map;

public class MaxDemand {
    private static final Map<String, MaxDemand> offers = new HashMap<>();

    public final String networkName;
    public final String networkPlacement;
    public final double revenue;
    public final MaxReward reward;

    private MaxDemand(String networkName, String networkPlacement, double revenue, MaxReward reward) {
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
        this.reward = reward;
    }

    public static synchronized void offer(String adUnitId, String networkName, String networkPlacement,
                                          double revenue, MaxReward reward) {
        offers.put(adUnitId, new MaxDemand(networkName, networkPlacement, revenue, reward));
    }

    public static synchronized void withdraw(String adUnitId) {
        offers.remove(adUnitId);
    }

    public static synchronized void clear() {
        offers.clear();
    }

    /** The demand for an ad unit, or null (no fill). */
    public static synchronized MaxDemand of(String adUnitId) {
        return offers.get(adUnitId);
    }
}
