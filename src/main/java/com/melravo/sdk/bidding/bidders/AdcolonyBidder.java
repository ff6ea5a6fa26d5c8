/*
 * Describes one AdColony bidder: it holds an app ID, a placement ID, a bid token, a hybrid flag
 * and a map of custom properties. getPayload turns the first four into a BidRequest, and the
 * bidder name and type are fixed constants. equals, hashCode and toString all work over the same
 * five values, so two AdcolonyBidder objects built from equal values compare equal and hash alike.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import java.util.HashMap;
import java.util.Map;

/**
 * This object is used to create an Adcolony bidder.
 */
public class AdcolonyBidder implements AuctionBidder {

    String appId;
    String placementId;
    String bidToken;
    /**
     * Starts as an empty map, so a bidder whose properties were never set still returns a non-null
     * map.
     */
    Map<String, String> customProperties = new HashMap<>();
    boolean isHybrid;


    public AdcolonyBidder(String appId, String placementId, String bidToken, boolean isHybrid) {
        this.appId = appId;
        this.placementId = placementId;
        this.bidToken = bidToken;
        this.isHybrid = isHybrid;
    }

    @Override
    public String getBidderName() {
        return "ADCOLONY_BIDDER";
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.ADCOLONY;
    }

    @Override
    public BidRequest getPayload() {

        // Custom properties are left out of the request; only the IDs, the token and the hybrid
        // flag are sent.
        return BidRequest.builder()
                .appId(appId)
                .adUnitId(placementId)
                .biddingToken(bidToken)
                .isHybridSetup(isHybrid)
                .build();
    }

    @Override
    public void setCustomProperties(Map<String, String> properties) {
        // Stores the caller's map itself, so later changes to that map show up in equals and
        // hashCode; a null map is allowed and handled there.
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
        if (!(o instanceof AdcolonyBidder)) return false;
        final AdcolonyBidder other = (AdcolonyBidder) o;
        // Checking canEqual in the other direction keeps equals symmetric when either side is a
        // subclass that overrides canEqual.
        if (!other.canEqual(this)) return false;
        if (this.isHybrid() != other.isHybrid()) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        // Two null app IDs count as equal, but a null and a non-null one do not; the fields below
        // follow the same rule.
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
        return other instanceof AdcolonyBidder;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Each value is folded in by multiplying by 59 and adding its hash, with 79 or 97 for the
        // flag and 43 for a null. With null strings, a false flag and an empty map this gives
        // 59+97=156, then 9247, 545616, 32191387, and finally 32191387*59+0 = 1899291833.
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
        // Prints every field, including the token, and the map through its own toString.
        return "AdcolonyBidder(appId=" + this.getAppId() + ", placementId=" + this.getPlacementId() + ", bidToken=" + this.getBidToken() + ", customProperties=" + this.getCustomProperties() + ", isHybrid=" + this.isHybrid() + ")";
    }
}
