/**
 * Stand-in for the Vungle SDK's RewardedAdListener: the events of a RewardedAd, with the reward.
 */
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {

    void onAdRewarded(BaseAd baseAd);
}
