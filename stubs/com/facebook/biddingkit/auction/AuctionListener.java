/**
 * Stand-in for the bidding library's AuctionListener: told of an auction's result.
 */
package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

public interface AuctionListener {

    void onAuctionCompleted(Waterfall waterfall);
}
