/**
 * Stand-in for the Ogury SDK's OguryInterstitialAdListener: load result and show events of an
 * OguryInterstitialAd.
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryInterstitialAdListener {

    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
