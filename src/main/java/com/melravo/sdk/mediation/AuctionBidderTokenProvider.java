package com.melravo.sdk.mediation;

/**
 * A provider that can take part in an auction: it hands out its network's bidder token.
 */
public interface AuctionBidderTokenProvider {

    /**
     * The network's bidder token, sent with the auction request.
     */
    String getBidderToken();
}
