/*
 * Holds the parsed mediation instructions: placements, app settings, the rewarded and interstitial
 * waterfalls, auction and rewards data, segment lists and URLs. Apart from setHashCode it is
 * read-only. Identity does not come from the contents but from an externally assigned hash value.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class MediationInstructions implements Proguard.Keep {

    /**
     * Starts as an empty list, so getPlacements returns an empty list rather than null when no
     * placements are set. Every other field stays null or false until it is set.
     */
    private List<MIPlacement> placements = new ArrayList<>();

    /**
     * Passed to every ProviderConfig that AdProviderFactory builds.
     */
    private AppMediationSettings mediationSettings;

    private WaterfallInstructions rewarded;
    private WaterfallInstructions interstitial;
    private AuctionInstructions auction;
    private RewardsInstructions rewards;
    private List<String> externalMediationSegments;
    private boolean isRewardServerCallbackEnabled;
    private String auctionUrl;
    private String eventsUrl;
    private String miVersion;
    private List<String> crossSegments;

    public MediationInstructions() {
    }

    public MediationInstructions(AppMediationSettings mediationSettings, WaterfallInstructions rewarded,
                                 WaterfallInstructions interstitial) {
        this.mediationSettings = mediationSettings;
        this.rewarded = rewarded;
        this.interstitial = interstitial;
    }

    public WaterfallInstructions getRewarded() {
        return rewarded;
    }

    public List<MIPlacement> getPlacements() {
        return placements;
    }

    public AuctionInstructions getAuctionInstructions() {
        return auction;
    }

    public RewardsInstructions getRewards() {
        return rewards;
    }

    public List<String> getExternalMediationSegments() {
        return externalMediationSegments;
    }

    public AppMediationSettings getMediationSettings() {
        return mediationSettings;
    }

    public boolean isRewardServerCallbackEnabled() {
        return isRewardServerCallbackEnabled;
    }

    public String getMiVersion() {
        return miVersion;
    }


    /**
     * transient, so Gson and Java serialization both skip it. It holds 0 until setHashCode assigns
     * a value.
     */
    private transient int hashCode;

    public WaterfallInstructions getInterstitial() {
        return interstitial;
    }

    public String getAuctionUrl() {
        return auctionUrl;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public List<String> getCrossSegments() {
        return crossSegments;
    }

    public int getHashCode() {
        return hashCode;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }


    /**
     * Compares only the stored hash values. Two instances that were never given one both hold 0
     * and compare equal, whatever their contents.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        MediationInstructions that = (MediationInstructions) other;
        return this.hashCode == that.hashCode;
    }

    /**
     * Returns the stored value, so it should be set before the instance goes into a hash-based
     * collection and left unchanged while it is there.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

}
