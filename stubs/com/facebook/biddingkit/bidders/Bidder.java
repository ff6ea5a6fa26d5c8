/**
 * Stand-in for the bidding library's Bidder: one network's participant in an auction, made by that
 * network's bidder builder.
 */
package com.facebook.biddingkit.bidders;

public class Bidder {

    private final String bidderName;
    private final String placementId;
    private final String format;

    public Bidder(String bidderName, String placementId, String format) {
        this.bidderName = bidderName;
        this.placementId = placementId;
        this.format = format;
    }

    public String getBidderName() {
        return bidderName;
    }

    /**
     * The unit (placement or instance) the bidder bids for.
     */
    public String getPlacementId() {
        return placementId;
    }

    public String getFormat() {
        return format;
    }
}
