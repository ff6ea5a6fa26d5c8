/*
 * Immutable auction result sent back with the clearing price and whether the winner's ad was
 * loaded.
 */
package com.melravo.sdk.bidding.dtos;

import lombok.Value;

@Value
public class AuctionWinnerNotification {
  String octopusAppId;
  String gameUserId;
  String auctionId;
  String notificationData;
  Boolean auctionWinnerWasLoaded;
  Double clearingPrice;
}
