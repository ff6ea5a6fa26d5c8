/*
 * Carries the app and ad unit ids, bidding token, custom properties, parsed SDK version and hybrid
 * flag of a bid request, with Lombok getters, builder, equality and string form.
 */
package com.melravo.sdk.bidding.dtos;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public class BidRequest {
    String appId;
    String adUnitId;
    String biddingToken;
    Map<String, String> customProperties;
    InstalledSdkVersion installedSdkVersion;
    Boolean isHybridSetup;

    /**
     * This is the only setter; replacing the map changes equals and hashCode.
     */
    public void setCustomProperties(Map<String, String> customProperties) {
        this.customProperties = customProperties;
    }
}
