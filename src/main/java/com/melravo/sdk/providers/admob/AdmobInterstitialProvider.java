/*
 * Loads and shows Google Mobile Ads interstitials for the mediation layer and serves both AdMob
 * and Ad Manager units, as networkType selects. The class is its own load callback: load builds
 * the request on the main thread and passes this to InterstitialAd.load, and onAdLoaded stores the
 * ad. showAd attaches a fresh content callback, shows the ad and drops the reference. Load
 * failures go to the config's AdListener and to the event tracker. Load start, load success and
 * every show event go to the AdEventListener.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.AdEventListener;

import app.util.AppInfo;
import app.util.ExceptionReporter;
import app.util.Logger;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;

import config.ProviderConfig;

import tracking.EventTracker;

public class AdmobInterstitialProvider extends InterstitialAdLoadCallback implements AdProvider, AuctionBidderTokenProvider, Proguard.KeepMethods {
   private final AdNetworkType networkType;
   private final String adUnitId;
   private final AdUnitType unitType;
   private final Context appContext;
   private final AppMediationSettings settings;
   private final EventTracker eventTracker;
   private final AdEventListener callbacks;
   /**
    * May be null. In that case onAdFailedToLoad only logs the error and tracks it.
    */
   private AdListener adListener;
   /**
    * Holds at most one loaded, unshown ad. It is null before the first fill and after each show.
    */
   private InterstitialAd interstitialAd;

   public AdmobInterstitialProvider(final ProviderConfig config,
                                    final EventTracker eventTracker,
                                    final AdEventListener callbacks) {
      this.networkType = config.networkType;
      this.adUnitId = config.placementId;
      this.unitType = config.unitType;
      this.settings = config.settings;
      this.eventTracker = eventTracker;
      this.callbacks = callbacks;
      this.adListener = config.listener;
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
      return AdType.INTERSTITIAL;
   }

   @Override
   public void destroy() {
      callbacks.destroy();
   }

   @Override
   public String getBidderToken() {
      // The bidder token is the query info that AdMobHelper generates for the interstitial format.
      return AdMobHelper.generateQueryInfo(appContext, AdFormat.INTERSTITIAL);
   }

   @Override
   public String getName() {
      // Every network type other than ADMOB is named GAM.
      return networkType == AdNetworkType.ADMOB ? "Admob" : "GAM";
   }

   @Override
   public void load(final Context context, @Nullable final AdLoadCallback callback) {
      // The whole load, initialization included, is posted to the main thread. load returns before
      // the request is built, so errors surface only through callbacks.
      AppInfo.runOnMainThread(() -> {
         try {
            Logger.logEnterIfDebug();

            if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
               AdMobHelper.initialize(context.getApplicationContext());
            }

            callbacks.onLoadStarted();
            AdRequest adRequest;

            // ADMOB units get a standard request and every other network type an Ad Manager
            // request. Both builders also receive the auction callback, which may be null.
            if (networkType == AdNetworkType.ADMOB) {
               adRequest = AdMobHelper.buildAdRequest(context, getAdType(), unitType, settings, callback);
            } else {
               adRequest = AdMobHelper.buildAdManagerRequest(context, getAdType(), unitType, settings, callback);
            }
            // Passing this means the result comes back through onAdLoaded or onAdFailedToLoad
            // below.
            InterstitialAd.load(context, adUnitId, adRequest, this);

         } catch (Throwable t) {
            Logger.logError("error: ", t);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            callbacks.onLoadFailed(AdError.INTERNAL_ERROR.name());
         }
      });
   }

   @Override
   public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
      try {
         // The tracker records the raw code and the AdListener receives the translated AdError.
         // The listener call is posted to the main thread and has its own catch, so an exception
         // there is reported without reaching the outer catch.
         int errorCode = loadAdError.getCode();
         AdError adError = AdMobHelper.toAdError(errorCode);
         Logger.logEnter(adError.name());

         eventTracker.track("OF", "re", errorCode);

         if (adListener != null) {
            AppInfo.runOnMainThread(() -> {
               try {
                  adListener.onFailedToLoad(adError);
               } catch (Throwable e) {
                  ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
               }
            });
         }
      } catch (Throwable t) {
         // If translating or tracking throws, the listener still hears about a failure, as
         // INTERNAL_ERROR.
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
         if (adListener != null) {
            AppInfo.runOnMainThread(() -> {
               try {
                  adListener.onFailedToLoad(AdError.INTERNAL_ERROR);
               } catch (Throwable e) {
                  ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
               }
            });
         }
      }
   }

   @Override
   public void showAd(Context context) {
      // The context is cast to Activity at show, so callers must pass an Activity.
      Logger.assertTrue(context instanceof Activity, "Context must be activity!");
      callbacks.onShowRequested();

      if (interstitialAd == null) {
         callbacks.onShowFailed("not loaded");
         return;
      }

      // Set on every show.
      interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
            // Failures that happen after show was called arrive here and are reported by the name
            // of the translated AdError.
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
      interstitialAd.show((Activity) context);
      // An ad shows only once, so a later show fails as not loaded until the next load.
      interstitialAd = null;
   }

   /**
    * Replaces any ad still held from an earlier load. The field is set before onLoaded, so a show
    * started from that callback finds the ad.
    */
   @Override
   public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
      this.interstitialAd = interstitialAd;
      callbacks.onLoaded();
   }
}
