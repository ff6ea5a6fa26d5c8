/*
 * Immutable, builder-made request for one auction, carrying app, device and user context, consent
 * and test settings, and each bidder's BidRequest keyed by its BidderType.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.dtos.openrtb.Device;
import com.melravo.sdk.bidding.dtos.openrtb.User;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class AuctionRequest {
  String octopusAppId;
  String gameUserId;
  String id;
  Integer sdkVersion;
  Device device;
  User user;
  App app;

  String auctionConfig;
  Regulations regs;
  Impression impression;

  Boolean isTestMode;
  String tcfString;

  Map<BidderType, BidRequest> bidderSpecificData;
}
