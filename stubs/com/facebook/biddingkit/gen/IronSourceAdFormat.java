/**
 * Stand-in for the bidding library's IronSourceAdFormat: the ad format an IronSource bidder bids
 * for.
 */
package com.facebook.biddingkit.gen;

public enum IronSourceAdFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
