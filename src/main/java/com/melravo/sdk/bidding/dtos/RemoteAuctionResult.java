/*
 * Holds an auction's id, notification data and bids; only latency has a setter, so it can be
 * filled in after construction.
 */
package com.melravo.sdk.bidding.dtos;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class RemoteAuctionResult {
    String auctionId;
    String notificationData;
    List<RemoteBid> auctionBids;
    @Setter
    long latency;
}
