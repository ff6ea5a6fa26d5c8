package com.melravo.sdk.providers.adcolony;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.ExceptionReporter;
import app.util.Logger;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyReward;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.Pam;

import privacy.PrivacyInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Initializes AdColony and requests interstitial ads, routing rewards to the listener of their zone.
 */
public abstract class AdColonyHelper {
   /**
    * Whether an initialization request has been issued. AdColony is only initialized once per app run.
    */
   private static final AtomicBoolean initialized = new AtomicBoolean(false);

   /**
    * Maps each zone id to the handler of its latest request. A new request for the same zone
    * replaces the earlier handler.
    */
   private static Map<String, AdColonyInterstitialHandler> listenersByZone = new HashMap<>();

   /**
    * Initialize AdColony.
    *
    * @param ctx          The activity used to configure AdColony.
    * @param appId        The AdColony application id.
    * @param isInTestMode Whether AdColony test mode is enabled.
    */
   public synchronized static void initialize(Context ctx, String appId, boolean isInTestMode) {
      Logger.assertTrue(ctx instanceof Activity, "Context must be activity!");

      // This cast runs before the flag check, so every call, repeat calls included, needs an
      // Activity or throws ClassCastException.
      Activity context = (Activity) ctx;
      // The flag is set before configure, so a failed configure is not retried during this run.
      if (initialized.getAndSet(true)) {
         return;
      }

      Logger.logDebug("AdColony initalizing...");

      final String userId = getUserId(context);
      final PrivacyInfo privacyInfo = PrivacyInfo.getInstance(ctx);
      final boolean childDirected = privacyInfo.isChildDirected();

      AdColonyAppOptions appOptions = new AdColonyAppOptions();
      // Consent goes onto the options first, then user id, child-directed flag and test mode go
      // onto the same object.
      appOptions = applyPrivacyConsent(appOptions, Pam.getPrivacyConsent());
      appOptions.setUserID(userId)
            .setIsChildDirectedApp(childDirected)
            .setTestModeEnabled(isInTestMode);

      if (!AdColony.configure(context, appOptions, appId)) {
         Logger.logError("AdColony failed to initialize");
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "AdColony Initialization failed");
         return;
      }

      // Set the reward listener.
      AdColony.setRewardListener(new AdColonyRewardHandler());
   }

   /**
    * Null rewards and zones with no registered handler are dropped.
    */
   private static void routeReward(AdColonyReward reward) {
      if (reward == null) {
         return;
      }

      String zoneId = reward.getZoneID();

      AdColonyInterstitialHandler listener = listenersByZone.get(zoneId);

      if (listener == null) {
         return;
      }
      listener.onReward(reward);
   }

   static void dispatchReward(AdColonyReward reward) {
      routeReward(reward);
   }

   /**
    * The handler is registered before the request, so a reward for this zone can find it. An ad
    * markup from an auction is requested as that bid. A false return from AdColony is reported as
    * INIT_TIMED_OUT.
    */
   public static void requestInterstitial(String zoneId, AdColonyInterstitialHandler listener, String adm) {
      try {
         Logger.logEnterIfDebug();
         listenersByZone.put(zoneId, listener);

         // Start new interstitial request.
         boolean requested;
         if (adm != null) {
            requested = AdColony.requestInterstitial(zoneId, listener, new AdColonyAdOptions().setOption("adm", adm));
         } else {
            requested = AdColony.requestInterstitial(zoneId, listener);
         }
         if (!requested) {
            Logger.logError("Load called but not initialized. failing load.");
            listener.onError("INIT_TIMED_OUT");
         }
      } catch (Throwable t) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
         listener.onError("EXCEPTION:" + t.getMessage());
      }
   }

   /**
    * NON_RESTRICTED sends "1" and RESTRICTED sends "0" for both GDPR and CCPA, marking both
    * frameworks as required. Any other value leaves the options unchanged. A null consent throws
    * NullPointerException from the switch.
    */
   private static AdColonyAppOptions applyPrivacyConsent(AdColonyAppOptions options, Pam.PrivacyConsent privacyConsent) {
      switch (privacyConsent) {
         case NON_RESTRICTED:
            applyPrivacyFrameworks(options);
            options.setPrivacyConsentString("GDPR", "1")
                  .setPrivacyConsentString("CCPA", "1");
            break;
         case RESTRICTED:
            applyPrivacyFrameworks(options);
            options.setPrivacyConsentString("GDPR", "0")
                  .setPrivacyConsentString("CCPA", "0");
            break;
         default:
            break;
      }
      return options;
   }

   private static void applyPrivacyFrameworks(AdColonyAppOptions options) {
      options.setPrivacyFrameworkRequired("GDPR", true)
            .setPrivacyFrameworkRequired("CCPA", true);
   }

   /**
    * An empty external id falls back to a random UUID. It is generated once, stored in
    * "adcolony_prefs" and reused on later runs.
    */
   private static String getUserId(Context ctx) {
      // an external user id, if set, takes precedence over the stored one
      String userId = Pam.getExternalUserId();
      if (!TextUtils.isEmpty(userId))
         return userId;

      SharedPreferences prefs = ctx.getSharedPreferences("adcolony_prefs", Context.MODE_PRIVATE);

      userId = prefs.getString("adcolonyUserId", null);

      if (userId == null) {
         userId = UUID.randomUUID().toString();
         // apply() writes asynchronously. The new id is returned without waiting for the write.
         prefs.edit().putString("adcolonyUserId", userId).apply();
         return userId;
      }

      return userId;
   }
}
