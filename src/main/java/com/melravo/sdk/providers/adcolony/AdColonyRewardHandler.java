/*
 * Passes every reward from AdColony's SDK-wide reward listener to AdColonyHelper, which routes it
 * to the handler for the reward's zone.
 */
package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

/**
 * Reward listener implementation.
 */
public final class AdColonyRewardHandler implements AdColonyRewardListener {
   @Override
   public void onReward(AdColonyReward reward) {
      AdColonyHelper.dispatchReward(reward);
   }
}
