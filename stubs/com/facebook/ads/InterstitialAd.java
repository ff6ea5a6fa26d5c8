/**
 * Stand-in for Audience Network's InterstitialAd: a load fills (with or without a bid), and a
 * show reports displayed, impression and dismissed, each later on the main looper. A shown ad is
 * used up. With no server to say which placements have no ads, a placement whose id contains
 * "nofill" (ignoring case) never fills: its load ends in onError with NO_FILL_ERROR_CODE.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class InterstitialAd implements Ad {

    private final String placementId;
    private volatile boolean loaded;
    private volatile boolean destroyed;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Loads an ad; the config's listener hears onAdLoaded later, or onError for a "nofill"
     * placement.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId.toLowerCase(Locale.ROOT).contains("nofill")) {
                if (listener != null) {
                    listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * The stand-in's ads do not expire.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * Shows a loaded ad. Returns false when none is loaded.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    /**
     * Drops the ad; no more callbacks are made for it.
     */
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public static class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Loads the ad that won this bid instead of a waterfall ad.
         */
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            // The bid is ignored here, so loadAd fills the same way with or without one; Audience
            // Network loads the ad behind the bid.
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {

        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
