/*
 * withConfig stores the config and build reads it, so withConfig must be called first. build
 * checks the ad type before anything else, so a unit that is not rewarded video gets no event
 * tracker and no adapter. A rewarded unit gets a tracker named "IronSource" and an adapter, both
 * keyed by the config's unit id.
 */
package ironsource;

import ads.AdListenerAdapter;

import app.util.ExceptionReporter;

import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;

import config.ProviderConfig;

import tracking.EventTracker;

/**
 * Builds the IronSource provider of one ad unit. IronSource serves rewarded video only.
 */
public class IronSourceProviderBuilder {

    private ProviderConfig config;

    public IronSourceProviderBuilder withConfig(ProviderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * The provider reports its events to the config's listener through an AdListenerAdapter. An
     * interstitial unit throws, which the factory turns into a no-fill provider.
     */
    public AdProvider build() {
        if (config.adType != AdType.REWARDED_VIDEO) {
            throw new IllegalArgumentException("IronSource has no provider for " + config.adType);
        }
        EventTracker tracker = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, "IronSource");
        return new IronSourceRewardedVideoProvider(config,
                new AdListenerAdapter(config.listener, tracker, ExceptionReporter.getInstance(), config.adUnitId));
    }
}
