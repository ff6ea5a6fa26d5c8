/*
 * A fluent builder: withConfig must come before build. build creates an EventTracker labelled
 * "Facebook" and an AdListenerAdapter around the config's listener. It then returns the
 * interstitial provider for INTERSTITIAL units and the rewarded provider otherwise.
 */
package com.melravo.sdk.providers.facebook;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the Audience Network provider of one ad unit.
 */
public class FacebookProviderBuilder {

    private ProviderConfig config;

    public FacebookProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Interstitial units get the interstitial provider, all others the rewarded one. The provider
     * reports its events to the config's listener through an AdListenerAdapter.
     */
    public AdProvider build() {
        // Without a prior withConfig, config is null and this throws NullPointerException.
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, "Facebook");
        AdListenerAdapter callbacks = new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId);
        // Any other ad type, including null, gets the rewarded provider.
        if (config.adType == AdType.INTERSTITIAL) {
            return new FacebookInterstitialProvider(config, callbacks);
        }
        return new FacebookRewardedVideoProvider(config, callbacks);
    }
}
