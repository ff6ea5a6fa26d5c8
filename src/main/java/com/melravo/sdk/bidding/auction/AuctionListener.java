package com.melravo.sdk.bidding.auction;

import com.melravo.sdk.bidding.gen.Bid;

import java.util.List;

/**
 * Receives the outcome of an {@link InHouseBiddingAuction}.
 */
public interface AuctionListener {

    /**
     * Called once per auction on the executor thread with the bids in the server's order, best
     * first. An empty list means no bids.
     */
    void onAuctionCompleted(List<Bid> bids);
}
