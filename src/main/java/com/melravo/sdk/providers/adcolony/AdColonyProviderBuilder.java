/*
 * A fluent builder: withConfig must be called before build. build creates an EventTracker labelled
 * "AdColony" and wraps the config's listener, that tracker and the shared ExceptionReporter in an
 * AdListenerAdapter. That adapter is handed to a new AdColonyFullScreenAdProvider.
 */
package com.melravo.sdk.providers.adcolony;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdProvider;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the AdColony provider of one ad unit. One provider class serves both ad types.
 */
public class AdColonyProviderBuilder {

    private ProviderConfig config;

    public AdColonyProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * The provider reports its events to the config's listener through an AdListenerAdapter.
     */
    public AdProvider build() {
        // Without a prior withConfig, config is null and this line throws NullPointerException.
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, "AdColony");
        return new AdColonyFullScreenAdProvider(config,
                new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId));
    }
}
