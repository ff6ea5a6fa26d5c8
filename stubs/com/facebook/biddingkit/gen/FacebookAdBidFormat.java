/**
 * Stand-in for the bidding library's FacebookAdBidFormat: the ad format an Audience Network bidder
 * bids for.
 */
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
