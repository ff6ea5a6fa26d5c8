/*
 * Holds one Unity bidding participant's setup. The constructor fixes the app, placement, token and
 * hybrid flag, and getPayload copies them into a BidRequest, with the placement sent as the ad
 * unit id.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class UnityBidder implements AuctionBidder {
  String appId;
  String placementId;
  String bidToken;
  /**
   * Starts empty, and getPayload never reads it. setCustomProperties stores the caller's map
   * itself, so later edits to that map, or a null, show up here and in equals and hashCode.
   */
  Map<String, String> customProperties = new HashMap<>();
  boolean isHybrid;

  public UnityBidder(String appId, String placementId, String bidToken, boolean isHybrid) {
    this.appId = appId;
    this.placementId = placementId;
    this.bidToken = bidToken;
    this.isHybrid = isHybrid;
  }

  @Override
  public String getBidderName() {
    return "UNITY_BIDDER";
  }

  @Override
  public BidderType getBidderType() {
    return BidderType.UNITY;
  }

  @Override
  public void setCustomProperties(final Map<String, String> customProperties) {
    this.customProperties = customProperties;
  }

  @Override
  public BidRequest getPayload() {
    return BidRequest.builder()
      .appId(appId)
      .adUnitId(placementId)
      .biddingToken(bidToken)
      .isHybridSetup(isHybrid)
      .build();
  }
}
