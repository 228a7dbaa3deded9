// Stand-in for AppLovin MAX (com.applovin.mediation), an ad service that can't be had here: the reward of a
// rewarded ad, as its demand names it.
package com.applovin.mediation;

/**
 * No getters here, unlike MAX's getLabel and getAmount.
 */
public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}
