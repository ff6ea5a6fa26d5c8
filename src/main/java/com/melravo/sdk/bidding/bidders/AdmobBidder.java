/*
 * Describes one AdMob bidder from an app ID, a placement ID, a bid token and a hybrid flag, plus a
 * replaceable map of custom properties. getPayload builds the BidRequest from those four values
 * together with an installed SDK version object, which the other bidders here do not send. The
 * name and type are constants. equals, hashCode and toString use the same five fields, so bidders
 * of this class with equal values are interchangeable as map keys or set members.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.dtos.InstalledSdkVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * This object is used to create an Admob bidder.
 */
public class AdmobBidder implements AuctionBidder {

    String appId;
    String placementId;
    String bidToken;
    /**
     * Defaults to an empty map rather than null, so getCustomProperties returns a usable map
     * before any call to setCustomProperties.
     */
    Map<String, String> customProperties = new HashMap<>();
    boolean isHybrid;

    public AdmobBidder(String appId, String placementId, String bidToken, boolean isHybrid) {
        this.appId = appId;
        this.placementId = placementId;
        this.bidToken = bidToken;
        this.isHybrid = isHybrid;
    }

    @Override
    public String getBidderName() {
        return "ADMOB_BIDDER";
    }

    @Override
    public void setCustomProperties(Map<String, String> properties) {
        // Keeps a reference to the given map, not a copy; changes made to it later alter this
        // bidder's equality and hash.
        customProperties = properties;
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.ADMOB;
    }

    @Override
    public BidRequest getPayload() {
        // A new version object is built from a fixed string on every call; its contents depend on
        // InstalledSdkVersion alone.
        InstalledSdkVersion installedSdkVersion = InstalledSdkVersion.getSdkVersion("23.2.0");
        // The custom properties do not go into the request.
        return BidRequest.builder()
                .appId(appId)
                .adUnitId(placementId)
                .biddingToken(bidToken)
                .isHybridSetup(isHybrid)
                .installedSdkVersion(installedSdkVersion)
                .build();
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
        if (!(o instanceof AdmobBidder)) return false;
        final AdmobBidder other = (AdmobBidder) o;
        // Asking the other object whether it accepts this one keeps equals symmetric if a subclass
        // narrows canEqual.
        if (!other.canEqual(this)) return false;
        if (this.isHybrid() != other.isHybrid()) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        // Null matches only null; the same null-aware check is repeated for the placement ID, the
        // token and the map.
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
        return other instanceof AdmobBidder;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The flag adds 79 or 97, and each null field adds 43 after the running value is
        // multiplied by 59. For all-null strings, a false flag and an empty map: 156, 9247,
        // 545616, 32191387, then 32191387*59 = 1899291833, which still fits in an int.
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
        // Lists all five fields, the token among them.
        return "AdmobBidder(appId=" + this.getAppId() + ", placementId=" + this.getPlacementId() + ", bidToken=" + this.getBidToken() + ", customProperties=" + this.getCustomProperties() + ", isHybrid=" + this.isHybrid() + ")";
    }
}
