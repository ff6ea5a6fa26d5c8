/**
 * Stand-in for the AdColony SDK's AdColonyReward: the reward of a watched ad in a zone.
 */
package com.adcolony.sdk;

public class AdColonyReward {

    private final String zoneId;
    private final boolean success;
    private final String rewardName;
    private final int rewardAmount;

    AdColonyReward(String zoneId, boolean success, String rewardName, int rewardAmount) {
        this.zoneId = zoneId;
        this.success = success;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean success() {
        return success;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
