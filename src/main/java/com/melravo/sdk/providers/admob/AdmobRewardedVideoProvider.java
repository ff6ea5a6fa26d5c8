/*
 * Loads and shows Google Mobile Ads rewarded ads for mediation, for AdMob or Ad Manager units as
 * networkType selects. As in the interstitial provider, the class is its own load callback, load
 * runs on the main thread, and onAdLoaded keeps the ad until showAd uses it. Every outcome goes to
 * the AdEventListener, including load failures and the earned reward.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import ads.AdEventListener;

import app.util.AppInfo;
import app.util.ExceptionReporter;
import app.util.Logger;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;

import config.ProviderConfig;

public class AdmobRewardedVideoProvider extends RewardedAdLoadCallback implements AdProvider, AuctionBidderTokenProvider, Proguard.KeepMethods {

    private final AdNetworkType networkType;
    private final String adUnitId;
    private final AdUnitType unitType;
    private final Context appContext;
    private final AdEventListener callbacks;
    private final AppMediationSettings settings;
    /**
     * The single ready ad. It is cleared as soon as show is called.
     */
    private RewardedAd rewardedAd;

    public AdmobRewardedVideoProvider(final ProviderConfig config, final AdEventListener callbacks) {
        this.networkType = config.networkType;
        this.adUnitId = config.placementId;
        this.unitType = config.unitType;
        this.settings = config.settings;
        this.callbacks = callbacks;
        this.appContext = config.context;

        // Under the construction policy the SDK starts now, from the application context.
        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
            AdMobHelper.initialize(config.context.getApplicationContext());
        }
    }

    public static String getSdkVersion() {
        return AdMobHelper.getSdkVersion();
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public void destroy() {
        callbacks.destroy();
    }

    @Override
    public String getBidderToken() {
        // The bidder token is the query info generated for the rewarded format.
        return AdMobHelper.generateQueryInfo(appContext, AdFormat.REWARDED);
    }

    @Override
    public String getName() {
        return networkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
    }

    @Override
    public void load(final Context context, @Nullable final AdLoadCallback callback) {
        // Posted to the main thread. An exception while initializing or building the request is
        // logged and becomes an INTERNAL_ERROR load failure.
        AppInfo.runOnMainThread(() -> {
            try {
                Logger.logEnterIfDebug();
                if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
                    AdMobHelper.initialize(context.getApplicationContext());
                }
                callbacks.onLoadStarted();

                AdRequest adRequest;

                // ADMOB units get a standard request and every other network type an Ad Manager
                // request, built with the optional auction callback.
                if (networkType == AdNetworkType.ADMOB) {
                    adRequest = AdMobHelper.buildAdRequest(context, getAdType(), unitType, settings, callback);
                } else {
                    adRequest = AdMobHelper.buildAdManagerRequest(context, getAdType(), unitType, settings, callback);
                }
                RewardedAd.load(context, adUnitId, adRequest, this);

            } catch (Throwable t) {
                Logger.logError("error: ", t);
                callbacks.onLoadFailed(AdError.INTERNAL_ERROR.name());
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // The listener receives the numeric code as text, so error 3 becomes "3". The translated
        // name is only logged.
        int errorCode = loadAdError.getCode();
        Logger.logEnter(AdMobHelper.toAdError(errorCode).name());
        callbacks.onLoadFailed(String.valueOf(errorCode));
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.assertTrue(context instanceof Activity, "Context must be activity!");
            callbacks.onShowRequested();

            // A missing ad fails the show at once, without touching the SDK.
            if (rewardedAd == null) {
                callbacks.onShowFailed("not loaded");
                return;
            }

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    callbacks.onClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    callbacks.onClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    callbacks.onShowFailed(AdMobHelper.toAdError(adError.getCode()).name());
                }

                @Override
                public void onAdImpression() {
                    callbacks.onImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    callbacks.onOpened();
                }
            });

            // The earned-reward lambda ignores the item's type and amount.
            // onRewardedVideoCompleted is called without arguments.
            rewardedAd.show((Activity) context, rewardItem -> {
                callbacks.onRewardedVideoCompleted();
            });
            // An ad shows only once, so a later show fails as not loaded until the next load.
            rewardedAd = null;
        } catch (Throwable t) {
            // Catches a failed cast or show. If the throw happens before the reference is cleared,
            // the ad is still held.
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            callbacks.onShowFailed("exception");
        }
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        // Replaces any earlier unshown ad, then notifies the listener.
        this.rewardedAd = ad;
        callbacks.onLoaded();
    }
}
