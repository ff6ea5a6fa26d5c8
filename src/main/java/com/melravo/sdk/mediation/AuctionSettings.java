/*
 * Immutable auction settings generated by Lombok: @Value makes the fields private and final with
 * getters, and the builder uses "set" setter names. create checks the four required inputs,
 * throwing IllegalArgumentException for each that is missing. It returns a builder already holding
 * them, a 10000 ms timeout and test mode off; the caller fills in the optional fields and builds.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor
@Builder(setterPrefix = "set", toBuilder = false)
@ToString
@EqualsAndHashCode
public class AuctionSettings {

    Context context;
    Integer sdkVersion;
    String auctionConfig;
    AdType adType;
    Boolean coppa;
    Boolean ccpa;
    Boolean gdpr;
    String appId;
    String publisherId;
    String storeUrl;
    String publisherName;
    /**
     * The list is raw, so its element type is not checked at compile time.
     */
    List categories;
    long timeoutMs;
    boolean isTestMode;

    public static AuctionSettingsBuilder create(Context context, Integer sdkVersion, String auctionConfig, AdType adType) {
        if (context == null) {
            throw new IllegalArgumentException("Missing Context");
        }
        if (sdkVersion == null) {
            throw new IllegalArgumentException("Missing sdkVersion");
        }
        // Both null and the empty string are rejected.
        if (auctionConfig == null || TextUtils.isEmpty(auctionConfig)) {
            throw new IllegalArgumentException("Missing auctionConfig");
        }
        if (adType == null) {
            throw new IllegalArgumentException("Missing adType");
        }

        // The checks above run only through create; calling builder() directly gets none of them.
        AuctionSettings.AuctionSettingsBuilder builder = AuctionSettings.builder();
        return builder
                .setContext(context)
                .setSdkVersion(sdkVersion)
                .setAuctionConfig(auctionConfig)
                .setAdType(adType)
                .setTimeoutMs(10000L)
                .setIsTestMode(false);
    }
}
