/*
 * An immutable pair whose name and amount are both kept as strings, exactly as the network
 * reported them. EMPTY_REWARD is one shared instance with both fields empty.
 */
package com.melravo.sdk.mediation;

/**
 * The reward a rewarded ad grants, as its network names it.
 */
public class Reward {

    /**
     * Used when a network gives no reward details.
     */
    public static final Reward EMPTY_REWARD = new Reward("", "");

    private final String name;
    private final String amount;

    public Reward(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    /**
     * Name of the reward.
     */
    public String getName() {
        return name;
    }

    /**
     * Amount of the reward.
     */
    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // Only for logging: equals is not overridden, so two rewards with the same fields are
        // still unequal objects.
        return "Reward{name='" + name + "', amount='" + amount + "'}";
    }
}
