/*
 * build reads the config that withConfig stored, so withConfig must be called first; withConfig
 * returns the builder so both calls chain. Each build creates its own tracker, named "HyprMX" in
 * the events, and its own provider and adapter, all keyed by the config's unit id.
 */
package hyprmx;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the HyprMX provider of one ad unit. One provider class serves both ad types.
 */
public class HyprMxProviderBuilder {

    private ProviderConfig config;

    public HyprMxProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * The provider reports its events to the config's listener through an AdListenerAdapter.
     */
    public AdProvider build() {
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, "HyprMX");
        return new HyprmxFullScreenAdProvider(config,
                new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId));
    }
}
