/*
 * Read-only view of one returned bid; getPrice is boxed, so callers must check it for null before
 * unboxing.
 */
package com.melravo.sdk.bidding.gen;

/**
 * One bid returned by the in-house auction.
 */
public interface Bid {

    /**
     * The bidder type's name, e.g. "ADMOB".
     */
    String getBidderName();

    String getPlacementId();

    /**
     * The ad markup that the winning network loads.
     */
    String getPayload();

    /**
     * The bid price, or null when the server sent none.
     */
    Double getPrice();
}
