// Stand-in for AppLovin MAX (com.applovin.mediation), an ad service that can't be had here: the demand the
// stand-in serves. Nothing fills until a test offers demand for an ad unit, or the app's setting
// "max.demand.<ad unit id>" names it as "network,network placement,revenue[,reward label,reward amount]"; each
// load on that unit then brings a new ad from it, until the demand is withdrawn.
package com.applovin.mediation;

import com.appsflyer.SdkSettings;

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
        MaxDemand demand = offers.get(adUnitId);
        if (demand != null) {
            return demand;
        }
        String[] setting = SdkSettings.setting("max.demand." + adUnitId, "").split(",");
        if (setting.length < 3) {
            return null;
        }
        MaxReward reward = setting.length < 5 ? null : new MaxReward(setting[3], Integer.parseInt(setting[4].trim()));
        return new MaxDemand(setting[0].trim(), setting[1].trim(), Double.parseDouble(setting[2].trim()), reward);
    }
}
