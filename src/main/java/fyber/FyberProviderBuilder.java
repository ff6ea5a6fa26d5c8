/*
 * withConfig stores the config and returns the builder so the two calls can be chained. build
 * reads the stored config, so withConfig must come first. Each build makes a fresh event tracker
 * named "Fyber" and a fresh provider, and passes the config's unit id to both the tracker and the
 * adapter.
 */
package fyber;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the Fyber provider of one ad unit. One provider class serves both ad types.
 */
public class FyberProviderBuilder {

    private ProviderConfig config;

    public FyberProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * The provider reports its events to the config's listener through an AdListenerAdapter.
     */
    public AdProvider build() {
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, "Fyber");
        return new FyberFullScreenAdProvider(config,
                new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId));
    }
}
