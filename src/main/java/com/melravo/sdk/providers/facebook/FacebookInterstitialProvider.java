/*
 * Loads and shows Audience Network interstitial ads for the mediation layer and relays each SDK
 * event to an AdEventListener. The provider is itself the SDK's InterstitialAdListener, so load,
 * click, impression, display, dismissal and error callbacks map one to one onto listener calls.
 * load applies privacy settings, replaces any earlier ad, attaches an auction bid when the
 * callback carries one and starts loading, and showAd then acts on that latest ad. The network
 * starts through FacebookHelper either at construction or at first load, depending on the
 * settings.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.util.ExceptionReporter;
import app.util.Logger;

import privacy.PrivacyInfo;

import ads.AdEventListener;

import config.ProviderConfig;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

public class FacebookInterstitialProvider implements AdProvider, AuctionBidderTokenProvider, InterstitialAdListener, Proguard.KeepMethods {
    private final AdEventListener eventListener;
    private final String placementId;
    private final AppMediationSettings settings;
    private final Context context;
    private InterstitialAd interstitialAd;

    /**
     * Cached after the first non-null fetch. A null result leaves it unset, so the next call asks
     * again.
     */
    private String bidderToken;

    public FacebookInterstitialProvider(ProviderConfig config, AdEventListener eventListener) {
        // Stored as the application context for bidder-token fetches, so the provider does not
        // keep hold of a passed-in activity.
        context = config.context.getApplicationContext();
        placementId = config.placementId;
        settings = config.settings;
        this.eventListener = eventListener;
        // With the on-construction policy the network starts now, and with the on-first-load
        // policy it starts in load(). initialize runs only once per process either way.
        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
            FacebookHelper.initialize(config.context);
        }
    }

    /**
     * Public and overridable so tests can supply their own InterstitialAd.
     */
    @VisibleForTesting
    public InterstitialAd createInterstitialAdInstance(Context applicationContext, String placementId) {
        return new InterstitialAd(applicationContext, placementId);
    }

    /**
     * The listener is released first. An exception while destroying the ad is reported rather than
     * thrown, so a failing ad teardown does not reach the caller.
     */
    @Override
    public void destroy() {
        eventListener.destroy();
        try {
            if (interstitialAd != null) {
                Logger.logDebug("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_DESTROYING_ADD, t);
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public String getBidderToken() {
        if (bidderToken != null) {
            return bidderToken;
        }
        bidderToken = BidderTokenProvider.getBidderToken(context);
        return bidderToken;
    }

    /**
     * Any Throwable during setup or loadAd is logged, reported and turned into onLoadFailed, with
     * INTERNAL_ERROR's name as the message and UNKNOWN as the error. Failures inside the SDK
     * arrive later through onError instead.
     */
    @Override
    public void load(final Context context, @Nullable final AdLoadCallback callback) {
        try {
            Logger.logEnterIfDebug();
            eventListener.onLoadStarted();
            if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
                FacebookHelper.initialize(context);
            }

            // Restricted consent sends the LDU option with country and state codes 0. An
            // unrestricted US user gets an empty option list, and for anyone else this method sets
            // nothing.
            String country = PrivacyInfo.getInstance(context).getCountryCode();
            if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if ("US".equals(country)) {
                AdSettings.setDataProcessingOptions(new String[]{}); // declare the CCPA is not applicable by default
            }
            // Each load destroys the earlier ad and creates a new one, and showAd and destroy act
            // on the latest one.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = createInterstitialAdInstance(context, placementId);

            // This provider is the listener, so callbacks from this ad reach the methods below.
            InterstitialAd.InterstitialAdLoadConfigBuilder builder =
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(this);
            if (AdLoadCallback.hasBidPayload(callback)) {
                builder.withBid(AdLoadCallback.getBidPayload(callback));
            }

            interstitialAd.loadAd(builder.build());

        } catch (Throwable t) {
            Logger.logError("error:", t);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);

            eventListener.onLoadFailed(com.melravo.sdk.mediation.AdError.INTERNAL_ERROR.name(), com.melravo.sdk.mediation.AdError.UNKNOWN);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        eventListener.onClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        eventListener.onLoaded();
    }

    /**
     * The message joins the numeric code and the SDK text with a colon, while the code alone picks
     * the mediation error through FacebookHelper.
     */
    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        Logger.logEnter("failed with code: " + adError.getErrorMessage());
        com.melravo.sdk.mediation.AdError error = FacebookHelper.toAdError(adError.getErrorCode());
        String errorMessage = adError.getErrorCode() + ":" + adError.getErrorMessage();
        eventListener.onLoadFailed(errorMessage, error);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        eventListener.onOpened();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        eventListener.onClosed();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        eventListener.onImpression();
    }

    /**
     * onShowRequested goes out before any check. An ad that is not loaded fails with "not loaded",
     * and a loaded but invalidated one with "ad expired". Any exception fails with "exception",
     * including a call made before any load while the field is still null.
     */
    @Override
    public void showAd(Context context) {
        Logger.logEnterIfDebug();
        try {
            eventListener.onShowRequested();
            if (interstitialAd.isAdLoaded()) {
                if (!interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                } else {
                    eventListener.onShowFailed("ad expired");
                }
            } else {
                eventListener.onShowFailed("not loaded");
            }
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            eventListener.onShowFailed("exception");
        }
    }
}
