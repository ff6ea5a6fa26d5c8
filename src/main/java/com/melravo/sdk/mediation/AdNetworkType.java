/*
 * Each constant carries a lowercase short id beside its name. The name is what the instructions
 * use; the short id is the key of the per-network maps and the value sent in events. Changing
 * either changes what is read or sent.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * The ad networks a source can come from. Read by constant name from the mediation instructions;
 * an unknown name becomes UKNOWN (see AdUnitInfoDeserializer).
 */
public enum AdNetworkType implements Proguard.Keep {
    TEST("test"),
    FAN("fan"),
    GAM("gam"),
    ADMOB("admob"),
    VUNGLE("vungle"),
    UNITY("unity"),
    IRONSOURCE("ironsource"),
    FYBER("fyber"),
    OGURY("ogury"),
    HYPRMX("hyprmx"),
    ADCOLONY("adcolony"),
    UKNOWN("unknown");

    private final String shortId;

    AdNetworkType(String shortId) {
        this.shortId = shortId;
    }

    /**
     * Key of the per-network maps in AppMediationSettings and the "an" value of events.
     */
    public String getShortId() {
        return shortId;
    }
}
