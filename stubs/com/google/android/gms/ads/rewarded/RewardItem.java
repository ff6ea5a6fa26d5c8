/**
 * Stand-in for the Mobile Ads SDK's RewardItem: the reward handed to OnUserEarnedRewardListener.
 * The project never reads it.
 */
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    RewardItem() {
    }
}
