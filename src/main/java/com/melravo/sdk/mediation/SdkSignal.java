package com.melravo.sdk.mediation;

/**
 * Codes handed to AdsListener.onSdkSignal.
 */
public final class SdkSignal {

    /**
     * The instructions have no rewarded sources.
     */
    public static final int NO_REWARDED_SOURCES = 1;

    /**
     * The instructions have no interstitial sources.
     */
    public static final int NO_INTERSTITIAL_SOURCES = 2;
}
