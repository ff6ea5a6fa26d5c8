package com.melravo.sdk.bidding.remote;

import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.mediation.Auction;
import com.melravo.sdk.mediation.AuctionSettings;

/**
 * Runs an auction on the remote auction server and reports its outcome back to it.
 */
public interface RemoteAuctionExecutor {

    /**
     * Blocks until the server answers. Never returns null; no answer gives a result without bids.
     */
    RemoteAuctionResult requestBids(String auctionId, AuctionSettings auctionSettings, Auction.AuctionContext auctionContext);

    /**
     * Tells the server whether the winner of the given auction was loaded, and at what price.
     */
    void notifyAuctionWinner(String auctionId, boolean win, double price);
}
