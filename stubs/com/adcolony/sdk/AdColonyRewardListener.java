/**
 * Stand-in for the AdColony SDK's AdColonyRewardListener: the app-wide listener told of every
 * reward.
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}
