/**
 * Stand-in for the Vungle SDK's InterstitialAdListener: the events of an InterstitialAd.
 */
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
