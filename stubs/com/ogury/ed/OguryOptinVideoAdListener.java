/**
 * Stand-in for the Ogury SDK's OguryOptinVideoAdListener: load result, show events and reward of
 * an OguryOptinVideoAd.
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryOptinVideoAdListener {

    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdRewarded(OguryReward reward);

    void onAdError(OguryError error);
}
