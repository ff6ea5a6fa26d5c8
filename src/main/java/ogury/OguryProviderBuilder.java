/*
 * withConfig stores the config for build, which must be called after it. Unlike the other
 * builders, build hands the event tracker to the provider as well as to the adapter. Events from
 * both therefore carry the same ad type, unit id and network name "Ogury".
 */
package ogury;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the Ogury provider of one ad unit. One provider class serves both ad types.
 */
public class OguryProviderBuilder {

    private ProviderConfig config;

    public OguryProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * The provider reports its events to the config's listener through an AdListenerAdapter that
     * shares the provider's event tracker.
     */
    public AdProvider build() {
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, "Ogury");
        return new OguryFullScreenAdProvider(config, tracker,
                new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId));
    }
}
