/**
 * Stand-in for Fyber's InneractiveFullScreenAdRewardedListener: told when a full-screen ad grants
 * its reward.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {

    void onAdRewarded(InneractiveAdSpot spot);
}
