/*
 * Each format has a short id, "i" or "rv", sent as the event's ad type, while the instructions are
 * matched against the constant's name.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * The two full-screen ad formats. Read by constant name from the mediation instructions.
 */
public enum AdType implements Proguard.Keep {
    INTERSTITIAL("i"),
    REWARDED_VIDEO("rv");

    private final String shortId;

    AdType(String shortId) {
        this.shortId = shortId;
    }

    /**
     * Id sent in analytics events ("at").
     */
    public String getShortId() {
        return shortId;
    }
}
