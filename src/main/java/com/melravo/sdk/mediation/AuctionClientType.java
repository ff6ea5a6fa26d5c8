package com.melravo.sdk.mediation;

/**
 * Which client runs the auctions, as named by the instructions' auction.auctionClientType.
 */
public enum AuctionClientType {
    /**
     * The in-house auction server at the instructions' auctionUrl.
     */
    IN_HOUSE,

    /**
     * The BiddingKit library; the default.
     */
    FACEBOOK_BIDDING_KIT
}
