/*
 * Extends AdColony's interstitial listener with reward and error hooks, which AdColonyHelper calls
 * for a requested zone.
 */
package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;

abstract class AdColonyInterstitialHandler extends AdColonyInterstitialListener {
    public abstract void onReward(AdColonyReward reward);

    public abstract void onError(String errorReason);
}
