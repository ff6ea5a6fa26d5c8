/*
 * Adapts a remote bid to the Bid interface: the bidder name comes from the enum constant, the
 * placement id from the ad unit and the payload from the rendering data's markup.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.bidding.gen.Bid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RemoteBid implements Bid {
    BidderType bidderType;
    Double price;
    String currency;
    String adUnitId;
    SdkRenderingDataDto sdKRenderingData;

    @Override
    public String getBidderName() {
        // Throws NullPointerException if bidderType is unset.
        return bidderType.name();
    }

    @Override
    public String getPlacementId() {
        return adUnitId;
    }

    @Override
    public String getPayload() {
        // Needs sdKRenderingData to be non-null, which the no-arg constructor does not ensure.
        return sdKRenderingData.getAdm();
    }
}
