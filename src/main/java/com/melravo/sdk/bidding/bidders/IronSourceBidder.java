/*
 * Describes one IronSource bidder built from an app ID, a placement ID, a bid token and a hybrid
 * flag, plus a map of custom properties that can be replaced. getPayload copies the four
 * constructor values into a BidRequest, and the bidder name and type never change. equals,
 * hashCode and toString are all based on the same five fields, so equal values give equal bidders
 * of this class.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import java.util.HashMap;
import java.util.Map;

/**
 * This object is used to create a IronSource bidder.
 */
public class IronSourceBidder implements AuctionBidder {

    String appId;
    String placementId;
    String bidToken;
    /**
     * Set to an empty map up front, so getCustomProperties is non-null unless setCustomProperties
     * is given null.
     */
    Map<String, String> customProperties = new HashMap<>();
    boolean isHybrid;

    public IronSourceBidder(String appId, String placementId, String bidToken, boolean isHybrid) {
        this.appId = appId;
        this.placementId = placementId;
        this.bidToken = bidToken;
        this.isHybrid = isHybrid;

    }

    @Override
    public String getBidderName() {
        return "IRONSOURCE_BIDDER";
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.IRONSOURCE;
    }

    @Override
    public BidRequest getPayload() {

        // The request carries the IDs, the token and the hybrid flag, but not the custom
        // properties.
        return BidRequest.builder()
                .appId(appId)
                .adUnitId(placementId)
                .biddingToken(bidToken)
                .isHybridSetup(isHybrid)
                .build();
    }

    @Override
    public void setCustomProperties(Map<String, String> properties) {
        // Holds on to the caller's map instead of copying it, so edits made to it afterwards are
        // seen by equals and hashCode.
        customProperties = properties;
    }

    @Override
    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    public String getAppId() {
        return appId;
    }


    public String getPlacementId() {
        return placementId;
    }

    public String getBidToken() {
        return bidToken;
    }

    public boolean isHybrid() {
        return isHybrid;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IronSourceBidder)) return false;
        final IronSourceBidder other = (IronSourceBidder) o;
        // Also requiring other.canEqual(this) keeps equals symmetric when subclasses override
        // canEqual.
        if (!other.canEqual(this)) return false;
        if (this.isHybrid() != other.isHybrid()) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        // Nulls compare equal only to nulls; the placement ID, the token and the map below use the
        // same check.
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        final Object this$placementId = this.getPlacementId();
        final Object other$placementId = other.getPlacementId();
        if (this$placementId == null ? other$placementId != null : !this$placementId.equals(other$placementId))
            return false;
        final Object this$bidToken = this.getBidToken();
        final Object other$bidToken = other.getBidToken();
        if (this$bidToken == null ? other$bidToken != null : !this$bidToken.equals(other$bidToken)) return false;
        final Object this$customProperties = this.getCustomProperties();
        final Object other$customProperties = other.getCustomProperties();
        if (this$customProperties == null ? other$customProperties != null : !this$customProperties.equals(other$customProperties))
            return false;
        return true;
    }

    public boolean canEqual(final Object other) {
        return other instanceof IronSourceBidder;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The running value is multiplied by 59 before each field's hash is added, with 79 or 97
        // standing in for the flag and 43 for any null. For null strings, a false flag and an
        // empty map: 59+97=156, then 9247, 545616, 32191387, and finally 1899291833.
        result = result * PRIME + (this.isHybrid() ? 79 : 97);
        final Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        final Object $placementId = this.getPlacementId();
        result = result * PRIME + ($placementId == null ? 43 : $placementId.hashCode());
        final Object $bidToken = this.getBidToken();
        result = result * PRIME + ($bidToken == null ? 43 : $bidToken.hashCode());
        final Object $customProperties = this.getCustomProperties();
        result = result * PRIME + ($customProperties == null ? 43 : $customProperties.hashCode());
        return result;
    }

    public String toString() {
        // Shows all five fields, the token included.
        return "IronSourceBidder(appId=" + this.getAppId() + ", placementId=" + this.getPlacementId() + ", bidToken=" + this.getBidToken() + ", customProperties=" + this.getCustomProperties() + ", isHybrid=" + this.isHybrid() + ")";
    }
}
