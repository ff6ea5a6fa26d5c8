/*
 * Adapts AdColony interstitial and rewarded ads to the mediation AdProvider contract and forwards
 * AdColony events to the AdEventListener. AdColony is initialized through AdColonyHelper, either
 * at construction or on the first load, as the settings' initialization policy decides. load
 * builds a handler that maps AdColony callbacks onto the listener and registers it with
 * AdColonyHelper for its zone, so rewards sent to the SDK-wide reward listener reach it. A filled
 * request stores the ad in loadedAd, which showAd checks for expiry and connectivity before
 * showing. getBidderToken blocks its caller for up to ten seconds while it waits for AdColony's
 * signals.
 */
package com.melravo.sdk.providers.adcolony;

import android.content.Context;

import androidx.annotation.Nullable;

import ads.AdEventListener;

import app.util.ExceptionReporter;
import app.util.Logger;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonySignalsListener;
import com.adcolony.sdk.AdColonyZone;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;

import network.NetworkUtils;

import config.ProviderConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Purpose of this class is to allow showing full screen ads for mediation
 */
public class AdColonyFullScreenAdProvider implements AdProvider, AuctionBidderTokenProvider, Proguard.KeepMethods {

   private final AdType adType;
   private final String zoneId;
   private final String appId;
   private final AdEventListener callbacks;
   private final AppMediationSettings settings;
   private final int retryLimit = 10;
   /**
    * Written by the fill callback, read by showAd and released by destroy. While it is null,
    * showAd fails with "not ready".
    */
   private AdColonyInterstitial loadedAd;

   public AdColonyFullScreenAdProvider(final ProviderConfig config, AdEventListener callbacks) {

      this.adType = config.adType;
      this.appId = config.appId;
      // The AdColony zone is taken from the config's placementId.
      this.zoneId = config.placementId;
      this.settings = config.settings;

      // Under the construction policy the SDK is configured now from the config's context, which
      // AdColonyHelper asserts is an Activity. The helper ignores every later call, so the
      // load-time path cannot configure it a second time.
      if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
         AdColonyHelper.initialize(config.context, appId, config.settings.isInTestMode());
      }

      this.callbacks = callbacks;
   }

   public static String getSdkVersion() {
      return AdColony.getSDKVersion();
   }

   public AdType getAdType() {
      return adType;
   }

   @Override
   public String getName() {
      return "AdColony";
   }

   @Override
   public void destroy() {
      // The listener is destroyed first, then the AdColony ad if a request ever filled. A provider
      // that never loaded has no ad to free.
      callbacks.destroy();

      if (loadedAd != null) {
         loadedAd.destroy();
      }
   }

   @Override
   public String getBidderToken() {
      // Turns AdColony's asynchronous signal collection into a blocking call. Either callback
      // counts the latch down once, and a failure leaves the result null.
      final CountDownLatch latch = new CountDownLatch(1);
      final AtomicReference<String> result = new AtomicReference<>(null);
      AdColony.collectSignals(new AdColonySignalsListener() {
         @Override
         public void onSuccess(String token) {
            result.set(token);
            latch.countDown();
         }

         @Override
         public void onFailure() {
            latch.countDown();
         }
      });

      try {
         // The boolean that await returns is ignored, so after ten seconds with no callback the
         // method returns null. An interrupt is reported and likewise returns whatever was set by
         // then.
         latch.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
      }

      return result.get();
   }

   @Override
   public void load(Context context, @Nullable AdLoadCallback callback) {
      try {
         Logger.logEnterIfDebug();
         callbacks.onLoadStarted();

         // Under the first-load policy initialize runs on every load, but the helper's once-only
         // flag turns each call after the first into a no-op. This context must also be an
         // Activity.
         if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
            AdColonyHelper.initialize(context, appId, settings.isInTestMode());
         }

         // A new handler is built for each load. requestInterstitial stores it as its zone's
         // listener and replaces the earlier load's handler, so rewards for the zone go to the
         // latest load only.
         AdColonyInterstitialHandler listener = new AdColonyInterstitialHandler() {
            @Override
            public void onError(String errorReason) {
               callbacks.onLoadFailed(errorReason);
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
               callbacks.onClicked();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
               callbacks.onClosed();
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
               // ad will no longer be available
               callbacks.onNoLongerAvailable();
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {

            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {

            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
               callbacks.onShown();
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
               Logger.logEnterIfDebug();
               // A null ad counts as a failed load, so loadedAd is never set to null here.
               if (ad == null) {
                  callbacks.onLoadFailed("Loaded ad is null");
               } else {
                  callbacks.onLoaded();
                  loadedAd = ad;
               }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
               // A no-fill is reported with the zone id as the reason, plus NO_FILL.
               callbacks.onLoadFailed(zone.getZoneID(), AdError.NO_FILL);
            }

            // Reached through AdColonyHelper's per-zone reward routing. Unsuccessful rewards are
            // logged and dropped. The amount is passed to Reward as text, so an amount of 5
            // becomes "5".
            @Override
            public void onReward(AdColonyReward reward) {
               Logger.logEnterIfDebug();
               Logger.assertTrue(adType == AdType.REWARDED_VIDEO);
               if (reward.success()) {
                  callbacks.onRewardedVideoCompleted(new Reward(reward.getRewardName(), String.valueOf(reward.getRewardAmount())));
               } else {
                  Logger.logInfo(AdColonyFullScreenAdProvider.this.getName() + ": on reward called with success == false. Returning.");
               }
            }
         };

         // An auction bid payload, if present, is sent as the ad markup. A null payload makes a
         // plain zone request. If AdColony refuses the request, onError above receives
         // INIT_TIMED_OUT.
         AdColonyHelper.requestInterstitial(zoneId, listener, AdLoadCallback.getBidPayload(callback));
      } catch (Throwable t) {
         // Any throwable is reported and also sent to the listener as a load failure that carries
         // its message.
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
         callbacks.onLoadFailed("EXCEPTION:" + t.getMessage());
      }
   }

   @Override
   public void showAd(final Context context) {
      try {
         Logger.logEnterIfDebug();

         callbacks.onShowRequested();

         // Each failure path ends with exactly one onShowFailed and returns. When show returns
         // true, the outcome arrives later through the handler's onOpened and onClosed.
         if (loadedAd != null) {
            if (loadedAd.isExpired()) {
               callbacks.onShowFailed("ad expired");
               return;
            }

            if (!NetworkUtils.isOnline(context)) {
               callbacks.onShowFailed("is offline");
               return;
            }

            if (!loadedAd.show()) {
               callbacks.onShowFailed("show returned error");
            }
         } else {
            callbacks.onShowFailed("not ready");
         }
      } catch (Throwable e) {
         Logger.logError("error:", e);
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
         callbacks.onShowFailed("EXCEPTION: ");
      }
   }
}
