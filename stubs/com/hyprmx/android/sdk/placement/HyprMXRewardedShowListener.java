/**
 * Stand-in for HyprMX's HyprMXRewardedShowListener: a show listener that also hears the reward.
 */
package com.hyprmx.android.sdk.placement;

public interface HyprMXRewardedShowListener extends HyprMXShowListener {

    void onAdRewarded(Placement placement, String rewardName, int rewardAmount);
}
