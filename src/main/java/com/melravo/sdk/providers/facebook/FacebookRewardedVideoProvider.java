/*
 * Loads and shows Audience Network rewarded videos for the mediation layer and relays SDK events
 * to an AdEventListener. Each load resets the shown flag, destroys the previous ad, creates a new
 * one and attaches a fresh anonymous listener that forwards load, error, click, close and
 * completion events. The shown event can come from either the impression or the completion
 * callback, so both go through shownReported. That way onShown fires at most once per load and
 * always comes before onRewardedVideoCompleted. Initialization follows the same
 * construction-or-first-load policy as the interstitial provider, and the bidder token is fetched
 * once and cached.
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
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookRewardedVideoProvider implements AdProvider, AuctionBidderTokenProvider, Proguard.KeepMethods {
    /**
     * Makes onShown fire at most once per load, whichever of the impression or
     * completion callbacks comes first.
     */
    private final AtomicBoolean shownReported = new AtomicBoolean(false);
    private final String placementId;
    private final AdEventListener eventListener;
    private final Context context;
    private final AppMediationSettings settings;
    /**
     * Replaced on every load; showAd and destroy act only on the latest instance.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Cached on the first non-null fetch from the application context; a null result is fetched
     * again on the next call.
     */
    private String bidderToken;

    public FacebookRewardedVideoProvider(ProviderConfig config, AdEventListener eventListener) {
        // The application context is kept for token fetches, while initialization receives the
        // configured context as given.
        context = config.context.getApplicationContext();
        placementId = config.placementId;
        settings = config.settings;
        // Same policy as the interstitial provider. initialize runs only once per process,
        // whichever provider calls it.
        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
            FacebookHelper.initialize(config.context);
        }
        this.eventListener = eventListener;
    }

    /**
     * Static, so the SDK version can be read without constructing a provider.
     */
    public static String getSdkVersion() {
        return FacebookHelper.getSdkVersion();
    }

    /**
     * Public and overridable so tests can supply their own RewardedVideoAd.
     */
    @VisibleForTesting
    public RewardedVideoAd createRewardedAdInstance(Context applicationContext, String placementId) {
        return new RewardedVideoAd(applicationContext, placementId);
    }

    /**
     * The listener is released first; a failure while destroying the ad is reported instead of
     * propagating.
     */
    @Override
    public void destroy() {
        eventListener.destroy();
        try {
            if (rewardedAd != null) {
                Logger.logDebug("Destroying: " + rewardedAd.getClass().getSimpleName());
                rewardedAd.destroy();
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_DESTROYING_ADD, t);
        }
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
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
     * Failures during setup or loadAd become onLoadFailed with INTERNAL_ERROR's name and UNKNOWN
     * and are then reported. SDK load errors arrive later through the listener's onError.
     */
    @Override
    public void load(final Context context, @Nullable final AdLoadCallback callback) {
        try {
            Logger.logEnterIfDebug();
            eventListener.onLoadStarted();
            if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
                FacebookHelper.initialize(context);
            }

            // Same privacy rules as the interstitial: LDU with codes 0 when consent is restricted,
            // an empty list for unrestricted US users, and otherwise nothing is set here.
            String country = PrivacyInfo.getInstance(context).getCountryCode();

            if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if ("US".equals(country)) {
                AdSettings.setDataProcessingOptions(new String[]{}); // declare the CCPA is not applicable by default
            }
            // Reset before the new ad is created, so the new ad's first impression or completion
            // fires onShown again. Without this reset, a second load would never report shown.
            shownReported.set(false);
            if (rewardedAd != null) {
                rewardedAd.destroy();
            }
            rewardedAd = createRewardedAdInstance(context, placementId);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder =
                    rewardedAd.buildLoadAdConfig()
                            .withAdListener(new RewardedVideoAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    Logger.logEnter("failed with code: " + adError.getErrorMessage());
                                    com.melravo.sdk.mediation.AdError error = FacebookHelper.toAdError(adError.getErrorCode());
                                    eventListener.onLoadFailed(adError.getErrorCode() + ":" + adError.getErrorMessage(), error);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    eventListener.onLoaded();
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    eventListener.onClicked();
                                }

                                // Whichever of this and the completion callback runs first wins
                                // the getAndSet and sends onShown. Listener exceptions are
                                // reported, so they do not propagate out of the SDK callback.
                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    try {
                                        Logger.logEnterIfDebug();
                                        if (!shownReported.getAndSet(true)) {
                                            eventListener.onShown();
                                        }
                                    } catch (Throwable error) {
                                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, error);
                                    }
                                }

                                @Override
                                public void onRewardedVideoClosed() {
                                    eventListener.onClosed();
                                }

                                // If no impression was logged yet, onShown goes out here first, so
                                // the listener still sees shown before completed. A repeated
                                // completion would not repeat onShown but would repeat
                                // onRewardedVideoCompleted.
                                @Override
                                public void onRewardedVideoCompleted() {
                                    try {
                                        Logger.logEnterIfDebug();
                                        if (!shownReported.getAndSet(true)) {
                                            eventListener.onShown();
                                        }

                                        eventListener.onRewardedVideoCompleted();
                                    } catch (Throwable t) {
                                        Logger.logError("error: ", t);
                                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                    }
                                }
                            });

            // When an auction bid payload is present, this load fetches that bid.
            if (AdLoadCallback.hasBidPayload(callback)) {
                builder.withBid(AdLoadCallback.getBidPayload(callback));
            }

            rewardedAd.loadAd(builder.build());

        } catch (Throwable t) {
            Logger.logError("error:", t);

            eventListener.onLoadFailed(com.melravo.sdk.mediation.AdError.INTERNAL_ERROR.name(), com.melravo.sdk.mediation.AdError.UNKNOWN);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
        }
    }

    /**
     * Same checks as the interstitial: onShowRequested first, then "not loaded", "ad expired", or
     * "exception" for any thrown error, such as a call made before the first load.
     */
    @Override
    public void showAd(Context context) {
        Logger.logEnterIfDebug();
        try {
            eventListener.onShowRequested();
            if (rewardedAd.isAdLoaded()) {
                if (!rewardedAd.isAdInvalidated()) {
                    rewardedAd.show();
                } else {
                    eventListener.onShowFailed("ad expired");
                }
            } else {
                eventListener.onShowFailed("not loaded");
            }

        } catch (Throwable error) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, error);
            eventListener.onShowFailed("exception");
        }
    }

    /**
     * A fixed class-style label, separate from the "Facebook" that getName returns.
     */
    public String name() {
        return "FacebookRewardedVideoProvider";
    }
}
