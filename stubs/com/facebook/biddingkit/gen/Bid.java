/**
 * Stand-in for the bidding library's Bid: one bidder's answer in an auction (price in CPM cents
 * and the payload that loads the ad).
 */
package com.facebook.biddingkit.gen;

public interface Bid {

    String getBidderName();

    double getPrice();

    String getPayload();
}
