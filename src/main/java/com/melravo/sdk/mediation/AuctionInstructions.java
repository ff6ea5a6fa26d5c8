/*
 * Per ad type, lists the auction source ids, together with a config string and the client type,
 * which defaults to FACEBOOK_BIDDING_KIT.
 */
package com.melravo.sdk.mediation;

import androidx.annotation.Nullable;

import com.melravo.sdk.common.Proguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuctionInstructions implements Proguard.Keep {

    String auctionConfig;
    private Map<AdType, List<String>> info = new HashMap<>();
    AuctionClientType auctionClientType = AuctionClientType.FACEBOOK_BIDDING_KIT;

    /**
     * Null when no sources are recorded for the ad type.
     */
    @Nullable
    public List<String> getAuctionSources(AdType adType) {
        return info.get(adType);
    }
}
