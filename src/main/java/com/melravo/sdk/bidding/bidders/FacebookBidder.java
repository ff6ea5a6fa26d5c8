/*
 * Describes one Facebook bidder holding an app ID, a placement ID, a bid token, a hybrid flag and
 * a map of custom properties. The name and type are fixed, and getPayload packs the IDs, the token
 * and the flag into a BidRequest. Equality, hashing and the string form all cover the same five
 * fields, so two FacebookBidder objects built with equal values are equal.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import java.util.HashMap;
import java.util.Map;

/**
 * This object is used to create a Facebook bidder.
 */
public class FacebookBidder implements AuctionBidder {

    String appId;
    String placementId;
    String bidToken;
    /**
     * Begins as an empty HashMap, so callers get a non-null map until they replace it.
     */
    Map<String, String> customProperties = new HashMap<>();
    boolean isHybrid;

    public FacebookBidder(String appId, String placementId, String bidToken, boolean isHybrid) {
        this.appId = appId;
        this.placementId = placementId;
        this.bidToken = bidToken;
        this.isHybrid = isHybrid;
    }

    @Override
    public String getBidderName() {
        return "FACEBOOK_BIDDER";
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.FACEBOOK;
    }

    @Override
    public BidRequest getPayload() {
        // Only the two IDs, the token and the hybrid flag are sent; the custom properties stay out
        // of the request.
        return BidRequest.builder()
                .appId(appId)
                .adUnitId(placementId)
                .biddingToken(bidToken)
                .isHybridSetup(isHybrid)
                .build();
    }

    @Override
    public void setCustomProperties(Map<String, String> properties) {
        // The given map is stored as is, null included, so the caller's later edits change this
        // bidder's equals and hashCode results.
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
        if (!(o instanceof FacebookBidder)) return false;
        final FacebookBidder other = (FacebookBidder) o;
        // The reverse canEqual call keeps equals symmetric if either object is a subclass with its
        // own canEqual.
        if (!other.canEqual(this)) return false;
        if (this.isHybrid() != other.isHybrid()) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        // A pair of nulls counts as equal, but a null never equals a non-null value; the later
        // fields are compared the same way.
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
        return other instanceof FacebookBidder;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Folds in each value by multiplying by 59 and adding its hash, using 79 or 97 for the
        // flag and 43 for a null. Example with null strings, a false flag and an empty map: 156,
        // 9247, 545616, 32191387, and then 1899291833, since an empty map hashes to 0.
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
        // Includes the token and the custom property map alongside the IDs and the flag.
        return "FacebookBidder(appId=" + this.getAppId() + ", placementId=" + this.getPlacementId() + ", bidToken=" + this.getBidToken() + ", customProperties=" + this.getCustomProperties() + ", isHybrid=" + this.isHybrid() + ")";
    }
}
