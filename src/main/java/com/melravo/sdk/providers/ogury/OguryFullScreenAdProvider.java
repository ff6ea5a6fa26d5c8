/*
 * Adapts the Ogury SDK's interstitial and opt-in video ads to the mediation AdProvider contract,
 * and forwards each SDK callback to the AdEventListener. load builds a new SDK ad object for the
 * configured ad type, registers this instance as its listener and starts loading. showAd later
 * shows that object, but only if it reports itself loaded. The showRequested flag links load,
 * showAd and onAdError: it decides whether an SDK error is reported as a load failure or as a show
 * failure. The mediation settings' initialization policy decides whether Ogury is initialized in
 * the constructor or inside load.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.util.ExceptionReporter;
import app.util.Logger;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;
import com.ogury.sdk.Ogury;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;

import ads.AdEventListener;
import config.ProviderConfig;
import tracking.EventTracker;
import initialization.OguryInitializer;

/**
 * Both Ogury listener interfaces are implemented, so setListener(this) works for either ad object
 * and one set of callbacks serves both ad types.
 */
public class OguryFullScreenAdProvider implements AdProvider,
        OguryInterstitialAdListener, OguryOptinVideoAdListener, Proguard.KeepMethods {

    private final String adUnitId;
    private final String appId;
    private final AdType adType;
    private final EventTracker reporter;
    private final AdEventListener eventListener;
    /**
     * Only the field that matches adType is ever assigned, and load replaces it with a new
     * instance on every call.
     */
    private OguryInterstitialAd interstitialAd;
    private OguryOptinVideoAd optinVideoAd;
    private final AppMediationSettings mediationSettings;
    /**
     * False after load and true after showAd; onAdError reads it to choose between onLoadFailed
     * and onShowFailed.
     */
    private boolean showRequested = false;

    public OguryFullScreenAdProvider(ProviderConfig creationParameters, EventTracker reporter,
            AdEventListener eventListener) {
        Logger.logInfo(creationParameters.context.getPackageName());
        this.adUnitId = creationParameters.adUnitId;
        this.appId = creationParameters.appId;
        this.adType = creationParameters.adType;
        this.mediationSettings = creationParameters.mediationSettings;
        this.reporter = reporter;
        this.eventListener = eventListener;
        // Uses the application context so the initializer does not keep the caller's context;
        // under the other policy initialization moves into load.
        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION
                == mediationSettings.getAdNetworksInitializationPolicy()) {
            OguryInitializer.initialize(creationParameters.context.getApplicationContext(), appId);
        }
    }

    public static String getSdkVersion() {
        return Ogury.getSdkVersion();
    }

    /**
     * Kept as an overridable factory so tests can substitute the SDK ad object.
     */
    @VisibleForTesting
    public OguryInterstitialAd createInterstitialAdInstance(Context context) {
        return new OguryInterstitialAd(context, adUnitId);
    }

    @VisibleForTesting
    public OguryOptinVideoAd createRewardedAdInstance(Context context) {
        return new OguryOptinVideoAd(context, adUnitId);
    }

    @Override
    public void destroy() {
        eventListener.destroy();
    }

    @Override
    public void load(Context context, @Nullable AdLoadCallback adLoadCallback) {
        try {
            Logger.logEnterIfDebug();
            // Reset before loading, so an error during this load counts as a load failure even if
            // an earlier ad was shown.
            showRequested = false;
            eventListener.onLoadStarted();
            if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD
                    == mediationSettings.getAdNetworksInitializationPolicy()) {
                OguryInitializer.initialize(context.getApplicationContext(), appId);
            }
            switch (adType) {
                case REWARDED_VIDEO:
                    optinVideoAd = createRewardedAdInstance(context);
                    optinVideoAd.setListener(this);
                    optinVideoAd.load();
                    break;
                case INTERSTITIAL:
                    interstitialAd = createInterstitialAdInstance(context);
                    interstitialAd.setListener(this);
                    interstitialAd.load();
                    break;
                // Any other ad type only raises an assertion: no load starts and the listener gets
                // no failure event.
                default:
                    Logger.reportAssertionFailure("AdType not handled");
            }
        } catch (Throwable e) {
            // Any throwable from initialization or from the SDK calls becomes a load failure
            // carrying the exception message.
            Logger.logError("error:", e);
            eventListener.onLoadFailed(e.getMessage());
        }
    }

    @Override
    public void onAdClicked() {
        eventListener.onClicked();
    }

    @Override
    public void onAdClosed() {
        eventListener.onClosed();
    }

    @Override
    public void onAdDisplayed() {
        eventListener.onShown();
    }

    @Override
    public void onAdError(OguryError error) {
        try {
            int errorCode = error.getErrorCode();
            String errorMessage = error.getMessage();
            Logger.logEnter("failed with code: " + errorCode + "message: " + errorMessage);
            // The checks run in a fixed order. Code 2006 is only reported, under the message the
            // code gives it, and produces no listener event. Code 2003 maps to
            // onNoLongerAvailable. Every other code is split by showRequested: for example, error
            // 1234 with message "x" after showAd gives onShowFailed("1234:x").
            if (errorCode == 2006) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
                        "Ogury init failed: " + errorMessage);
                return;
            }
            if (errorCode == 2003) {
                eventListener.onNoLongerAvailable();
                return;
            }
            if (showRequested) {
                eventListener.onShowFailed(errorCode + ":" + errorMessage);
            } else {
                eventListener.onLoadFailed(errorCode + ":" + errorMessage);
            }
        } catch (Throwable e) {
            // The listener calls are wrapped so an exception is reported here instead of
            // propagating back into the SDK callback.
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdLoaded() {
        eventListener.onLoaded();
    }

    @Override
    public void onAdRewarded(OguryReward reward) {
        // Copies the Ogury reward's name and value into the mediation Reward type.
        eventListener.onRewardedVideoCompleted(new Reward(reward.getName(), reward.getValue()));
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.logEnterIfDebug();
            // Set before any checks, so an SDK error that arrives after this point is routed to
            // onShowFailed.
            showRequested = true;
            eventListener.onShowRequested();

            boolean shown = false;
            // failReason is narrowed step by step so the most specific reason survives. For
            // example, an interstitial that was created but not loaded ends with "interstitial is
            // not Loaded". Any other ad type keeps this default.
            String failReason = "not handled Ad type:" + adType.toString();

            if (adType == AdType.INTERSTITIAL) {
                failReason = "interstitial is null";
                if (interstitialAd != null) {
                    failReason = "interstitial is not Loaded";
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        shown = true;
                    }
                }
            }
            if (adType == AdType.REWARDED_VIDEO) {
                failReason = "optinVideo is null";
                if (optinVideoAd != null) {
                    failReason = "optinVideo is not Loaded";
                    if (optinVideoAd.isLoaded()) {
                        optinVideoAd.show();
                        shown = true;
                    }
                }
            }
            if (!shown) {
                eventListener.onShowFailed(failReason);
            }
        } catch (Throwable e) {
            Logger.logError("error:", e);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            // An exception from show() reports a failure even though no ad was displayed.
            eventListener.onShowFailed("error: " + e.getMessage());
        }
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Returns the class-level name, unlike getName, which returns the network name.
     */
    public String name() {
        return "OguryFullScreenAdProvider";
    }

    @Override
    public String getName() {
        return "Ogury";
    }
}
