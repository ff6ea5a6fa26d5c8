/*
 * Availability of a placement, each with a one-letter short id; the OSC event sends these letters,
 * so they must stay stable.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Whether a placement has an ad ready to show.
 */
public enum AdState implements Proguard.Keep {
    AVAILABLE("a"),
    UNAVAILABLE("u");

    private final String shortId;

    AdState(String shortId) {
        this.shortId = shortId;
    }

    /**
     * Id sent in the "OSC" event ("re").
     */
    public String getShortId() {
        return shortId;
    }
}
