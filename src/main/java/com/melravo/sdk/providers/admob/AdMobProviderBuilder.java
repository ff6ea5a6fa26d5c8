/*
 * A fluent builder: withConfig must come before build. build picks the tracking label from the
 * network type and creates one EventTracker and one AdListenerAdapter. It then returns the
 * interstitial or the rewarded provider, based on the ad type. Both providers report through the
 * adapter.
 */
package com.melravo.sdk.providers.admob;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the AdMob or Ad Manager (GAM) provider of one ad unit; the config's network type tells
 * them apart.
 */
public class AdMobProviderBuilder {

    private ProviderConfig config;

    public AdMobProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Interstitial units get the interstitial provider, all others the rewarded one. The provider
     * reports its events to the config's listener through an AdListenerAdapter.
     */
    public AdProvider build() {
        // Any network type other than ADMOB, including null, is labelled "GAM".
        String name = config.networkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, name);
        AdListenerAdapter callbacks = new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId);
        // Any other ad type, including null, falls through to the rewarded provider.
        if (config.adType == AdType.INTERSTITIAL) {
            // Only the interstitial provider also receives the tracker directly, besides reaching
            // it through callbacks.
            return new AdmobInterstitialProvider(config, tracker, callbacks);
        }
        return new AdmobRewardedVideoProvider(config, callbacks);
    }
}
