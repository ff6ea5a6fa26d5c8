/*
 * The contract each network's bidder implements so the auction can assemble its request. It
 * supplies a type that keys the bidder's section, the payload for that section, and the custom
 * targeting properties that travel with it.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import java.util.Map;

/**
 * One network taking part in an in-house auction: supplies its part of the auction request.
 */
public interface AuctionBidder {

    /**
     * A fixed name that identifies the bidder in logs.
     */
    String getBidderName();

    /**
     * The network, used as the key of the bidder's data in the auction request.
     */
    BidderType getBidderType();

    /**
     * The bidder's data for the auction request: ids, bidding token and setup.
     */
    BidRequest getPayload();

    /**
     * Sets the targeting properties sent with the bidder's data; null means none.
     */
    void setCustomProperties(Map<String, String> properties);

    Map<String, String> getCustomProperties();
}
