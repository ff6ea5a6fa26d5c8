/**
 * Stand-in for HyprMX's HyprMXLoadAdListener: the result of Placement.loadAd.
 */
package com.hyprmx.android.sdk.placement;

public interface HyprMXLoadAdListener {

    void onAdLoaded(boolean success);
}
