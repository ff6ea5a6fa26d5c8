/*
 * Static public API of the SDK. init checks appId, records the session id, user, consent and CMP
 * payload, wires the events sender and the instructions loader, registers the lifecycle reporters,
 * and then starts the AdUnitsManager. Later setters for consent, CMP payload, user id and custom
 * properties invalidate the mediation instructions loader so that new values take effect. Show and
 * isLoaded calls return early before init; otherwise they delegate to the AdUnitsManager, and the
 * show calls do their work on the main thread.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import info.BuildInfo;
import privacy.PrivacyInfo;
import app.util.AdvertisingIdHelper;
import app.util.AppInfo;
import app.util.DebugFlags;
import app.util.ExceptionReporter;
import app.util.Logger;
import app.util.StringUtils;
import lifecycle.LifecycleListener;

import com.melravo.sdk.cmp.CmpPayloadParser;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry point. All state is process-wide and init takes effect at most once per process,
 * or once more after each reset in a debug build.
 */
public class Pam implements Proguard.Keep {

    /**
     * Used by the no-argument show methods, and whenever a blank placement name is given.
     */
    static final String DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME = "Default Rewarded";
    static final String DEFAULT_INTERSTITIAL_PLACEMENT_NAME = "Default Interstitial";


    /**
     * Set only after appId passes validation in init, and cleared only by reset in a debug build.
     */
    private static boolean isInitialized;
    private static AdUnitsManager adUnitsManager;
    static AdStateDebugger adsStateDebugger;
    private static String appId;
    /**
     * Starts as "", and stays so until init or setUserId sets a new value.
     */
    private static String externalUserId = "";
    private static PrivacyConsent privacyConsentStatus;
    private static String serverCallbackData;
    private static String sessionId;
    private static boolean isDebugReloadMediationInstructions;
    /**
     * Keyed by provider name, and written and read without synchronization.
     */
    private static Map<String, String[]> providerTestDevices = new HashMap<>();


    public enum PrivacyConsent implements Proguard.Keep {
        NON_RESTRICTED(1),
        RESTRICTED(0);

        private int code;

        PrivacyConsent(int code) {
            this.code = code;
        }

        /**
         * An unknown code is reported and treated as the stricter choice: for example, 2 yields
         * RESTRICTED.
         */
        public static PrivacyConsent fromCode(int code) {
            switch (code) {
                case 1:
                    return NON_RESTRICTED;
                case 0:
                    return RESTRICTED;
                default: {
                    Logger.reportAssertionFailure("Unknwon code:" + code);
                    return RESTRICTED;
                }
            }

        }

        public int getCode() {
            return code;
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }

    public static PrivacyConsent getPrivacyConsent() {
        return privacyConsentStatus;
    }

    public static String getServerCallbackData() {
        return serverCallbackData;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * A version code that does not parse as an int, such as a non-numeric string, yields 0 instead
     * of an exception.
     */
    public static int getPamSdkVersion() {
        try {
            return Integer.parseInt(BuildInfo.getVersionCode());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Both public overloads pass a null events sender, so init creates the default
     * EventsSenderImpl.
     */
    public static void init(Activity activity, String appId, String externalUserId, PrivacyConsent privacyConsent) {
        init(activity, appId, externalUserId, privacyConsent, null, null);
    }

    public static void init(Activity activity, String appId, String externalUserId, PrivacyConsent privacyConsent, String cmpPayload) {
        init(activity, appId, externalUserId, privacyConsent, cmpPayload, null);
    }

    private static void init(Activity activity, String appId, String externalUserId, PrivacyConsent privacyConsentStatus, String cmpPayload,
                             EventsSender eventsSender) {

        // privacyConsentStatus must be non-null, because name() is called on it here, before any
        // check.
        Logger.logApiCall("init",
                "appId", appId,
                "userId", externalUserId,
                "consent", privacyConsentStatus.name(),
                "cmpPayload", cmpPayload
        );
        // A repeat call leaves all state as it was and ignores the new arguments. Use the setters
        // to change consent, user id and the rest.
        if (isInitialized) {
            Logger.logWarningMessage("Attempt to initialize Pam SDK but it has been already initialized!");
            return;
        }
        // Returns before the flag is set, so a later call with a valid appId can still initialize.
        if (StringUtils.isEmpty(appId)) {
            Logger.logError("Pam SDK cannot be initialized with empty/null appId! Please provide valid value!");
            return;
        }

        isInitialized = true;
        Pam.appId = appId;
        // A fresh session id is made for each successful init.
        sessionId = AppInfo.generateUuid();

        Pam.externalUserId = externalUserId;
        if (eventsSender == null) {
            eventsSender = new EventsSenderImpl(activity);
        }
        Pam.privacyConsentStatus = privacyConsentStatus;
        CmpPayloadParser cmpParser = CmpPayloadParser.getInstance();
        cmpParser.parsePayload(cmpPayload);

        IntegrationChecker.checkIntegration();


        // Only a warning. Init goes on with the empty id, and setUserId can set it later.
        if (StringUtils.isEmpty(Pam.externalUserId)) {
            Logger.logError("Pam initialized without setting User ID. Is this really what you want? " +
                    "Typically, you should call setUserId() before calling Init().");
        }


        // The application context is passed to the long-lived helpers below.
        Context appCtx = activity.getApplicationContext();
        setStrictModeInDebug();
        AdvertisingIdHelper.startBackgroundFetch(appCtx);
        PrivacyInfo.init(appCtx);
        // Must come before the send below and before the lifecycle listeners are registered, since
        // all of them read the sender from the holder.
        EventsSenderHolder.setEventsSender(eventsSender);
        ExceptionReporter.getInstance();
        MediationInstructionsLoader.getInstance().init(appCtx);
        // When cmpPayload is null, both the "cmp" key and its value are null, so the event carries
        // only the consent.
        EventsSenderHolder.getEventsSender().send(new EventsSender.Event("AI",
                "pc", privacyConsentStatus.name(),
                cmpPayload != null ? "cmp" : null, cmpPayload == null ? null : cmpPayload
        ));

        setupProcessLifecycleReporter(activity);

        // Created last, once the events, privacy and instruction components it may use are in
        // place.
        adUnitsManager = new AdUnitsManager();
        adUnitsManager.start(activity, AdsListenerBroadcaster.getInstance());
    }

    /**
     * Does nothing outside a debug build. It clears only the init flag, appId and the manager, so
     * user id, consent, session id and server data keep their values.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void reset() {
        if (!DebugFlags.isDebug) {
            return;
        }
        isInitialized = false;
        appId = null;
        if (adUnitsManager != null) {
            adUnitsManager.destroyForTesting();
            adUnitsManager = null;
        }
    }

    /**
     * Debug-only path that lets a test inject its own EventsSender, which the public init
     * overloads cannot do.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void reinitForDebugging(Activity activity, String appId, String externalUserId, PrivacyConsent privacyConsentStatus,
                                          EventsSender eventsSender) {
        if (!DebugFlags.isDebug) {
            return;
        }
        reset();
        init(activity, appId, externalUserId, privacyConsentStatus, null, eventsSender);
    }

    /**
     * In development mode StrictMode logs disk, network and leaked-resource violations. Otherwise
     * only a version banner is logged.
     */
    private static void setStrictModeInDebug() {
        if (DebugFlags.isDevelopmentMode()) {
            Log.w("pam", "**** Running in PAM development mode *****");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());

        } else {
            Log.w("pam", "**** PAM " + BuildInfo.getVersionName() + " Built: " + BuildInfo.getBuildDate() + " Initialized *****");
        }
    }

    /**
     * Invalidates the instructions only when the value actually changes. Setting the same consent
     * again only logs.
     */
    public static void setPrivacyConsent(PrivacyConsent privacyConsent) {
        Logger.logApiCall("setPrivacyConsent", "consent", privacyConsent.name());
        if (privacyConsent != Pam.privacyConsentStatus) {
            Pam.privacyConsentStatus = privacyConsent;
            MediationInstructionsLoader.getInstance().invalidate();
        }
    }

    /**
     * Consent is handled first, so changing both consent and payload can invalidate the
     * instructions twice.
     */
    public static void setPrivacyConsent(PrivacyConsent privacyConsent, String cmpPayload) {
        setPrivacyConsent(privacyConsent);
        Logger.logApiCall("setCMPPayload", "cmpPayload", cmpPayload);
        String existingCMPPayload = CmpPayloadParser.getInstance().getPayload();
        // A change means different text, or null becoming non-null, or non-null becoming null.
        // Null to null is no change.
        if ((existingCMPPayload != null && !existingCMPPayload.equals(cmpPayload)) || ((existingCMPPayload == null && cmpPayload != null))) {
            CmpPayloadParser.getInstance().parsePayload(cmpPayload);
            MediationInstructionsLoader.getInstance().invalidate();
        }
    }

    public static void setCustomProperty(String name, String value) {
        Logger.logApiCall("setCustomProperty", "name", name, "value", value);
        // Names get a leading underscore: "level" becomes "_level", and "_level" stays as it is.
        // name must be non-null.
        if (!name.startsWith("_")) {
            name = "_" + name;
        }
        TargetingParams.setGlobalParam(name, value);
        // Invalidates on every call, even when the value is the same.
        MediationInstructionsLoader.getInstance().invalidate();
        // The manager is null before init, so only the global param and the invalidation apply
        // then.
        if (adUnitsManager != null) {
            adUnitsManager.onTargetingChanged();
        }
    }

    /**
     * Needs no init and invalidates on every call, even when the id is unchanged.
     */
    public static void setUserId(String userId) {
        Logger.logApiCall("setUserId", "userId", userId);
        externalUserId = userId;
        MediationInstructionsLoader.getInstance().invalidate();
    }

    public static void setServerCallbackData(String data) {
        // Logs the word "secure" in place of the data, so the callback data is never written to
        // the log.
        Logger.logApiCall("setServerCallbackData", "data", "secure");
        serverCallbackData = data;
    }

    public static void setCustomAnalyticsValues(String clientUserId, @Nullable String abTestingId, @Nullable String segmentationInfo) {
        Logger.logApiCall("setCustomAnalyticsValues", "value1", clientUserId, "value2", abTestingId, "value3", segmentationInfo);
        EventsSenderHolder.getEventsSender().setCustomValues(clientUserId, abTestingId, segmentationInfo);
    }

    public static void setAdStateDebugger(AdStateDebugger adStateDebugger) {}

    public static void setUserUnderAgeOfConsent(Context context, boolean isUnderAgeOfConsent) {
        Logger.logApiCall("setUserUnderAgeOfConsent", "isUnderAge", String.valueOf(isUnderAgeOfConsent));
        PrivacyInfo.getInstance(context).setUnderAgeOfConsent(isUnderAgeOfConsent);
        // Saved right after the change so that the under-age flag is stored.
        PrivacyInfo.getInstance(context).save();
    }

    /**
     * Reports three events: "ALM" when the system asks to trim all memory, and "AB" and "AF" for
     * background and foreground.
     */
    private static void setupProcessLifecycleReporter(final Activity activity) {
        //Use ComponentCallbacks2 for process lifecycle tracking
        activity.getApplication().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {

            }

            @Override
            public void onLowMemory() {

            }

            @Override
            public void onTrimMemory(int level) {
                // Only TRIM_MEMORY_COMPLETE sends an event. Lower trim levels are ignored.
                if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    try {
                        EventsSenderHolder.getEventsSender().send(new EventsSender.Event("ALM"));
                    } catch (Throwable t) {
                        //ignore
                    }
                }
            }
        });

        // Registered during init, which runs at most once (once more after a debug reset), so each
        // listener is added once per init.
        AppLifecycleTracker.addListener(new LifecycleListener() {
            @Override
            public void onBackground() {
                // Exceptions are swallowed, so a failing sender cannot break the lifecycle
                // callback.
                try {
                    Logger.logEnterIfDebug();
                    EventsSenderHolder.getEventsSender().send(new EventsSender.Event("AB"));
                } catch (Throwable t) {
                    //ignore
                }
            }

            @Override
            public void onForeground() {
                try {
                    Logger.logEnterIfDebug();
                    EventsSenderHolder.getEventsSender().send(new EventsSender.Event("AF"));
                } catch (Throwable t) {
                    //ignore
                }
            }
        });
    }

    public static void setLogTag(String tag) {
        Logger.logApiCall("setLogTag", "tag", tag);
        Logger.setTag(tag);
    }

    private static void logNotInitializedWarning() {
        Logger.logWarningMessage("Please initialize Pam SDK before any ad-related request!");
    }

    /**
     * The init check runs on the calling thread. The request itself is posted to the main thread,
     * and placementName must be non-null.
     */
    @UiThread
    public static void showRewardedVideo(@NonNull String placementName) {
        if (!isInitialized) {
            logNotInitializedWarning();
            return;
        }
        AppInfo.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.logApiCall("showRewardedVideo", "placementName", placementName);
                String placement = placementName;
                // A blank name, such as "  ", is replaced by "Default Rewarded".
                if (placement.trim().isEmpty()) placement = DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME;
                adUnitsManager.requestShow(placement, AdType.REWARDED_VIDEO);
            }
        });
    }

    /**
     * Logs this call, then the overload logs again with the default name.
     */
    @UiThread
    public static void showRewardedVideo() {
        Logger.logApiCall("showRewardedVideo");
        showRewardedVideo(DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME);
    }

    @UiThread
    public static void showInterstitial(@NonNull String placementName) {
        if (!isInitialized) {
            logNotInitializedWarning();
            return;
        }
        AppInfo.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.logApiCall("showInterstitial", "placementName", placementName);
                String placement = placementName;
                if (placement.trim().isEmpty())
                    placement = DEFAULT_INTERSTITIAL_PLACEMENT_NAME;
                adUnitsManager.requestShow(placement, AdType.INTERSTITIAL);
            }
        });
    }

    @UiThread
    public static void showInterstitial() {
        Logger.logApiCall("showInterstitial");
        showInterstitial(DEFAULT_INTERSTITIAL_PLACEMENT_NAME);
    }

    /**
     * Returns false before init. Otherwise the answer comes from the manager for this placement
     * and ad type.
     */
    public static boolean isLoaded(@NonNull AdType adType, @NonNull String placementName) {
        Logger.logApiCall("isLoaded", "adType", adType.name(), "placementName", placementName);
        if (!isInitialized) {
            logNotInitializedWarning();
            return false;
        }
        return adUnitsManager.canShowAd(placementName, adType);
    }

    /**
     * The same as above, but the manager's check takes the ad type alone, with no placement.
     */
    public static boolean isLoaded(@NonNull AdType adType) {
        Logger.logApiCall("isLoaded", "adType", adType.name());
        if (!isInitialized) {
            logNotInitializedWarning();
            return false;
        }
        return adUnitsManager.hasAvailableAd(adType);
    }

    /**
     * Returns null in a non-debug build.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static Object[] getInternalStateForTesting() {
        if (DebugFlags.isDebug) {
            return adUnitsManager.getTestingState();
        } else {
            return null;
        }
    }

    /**
     * The check runs asynchronously through IntegrationTask, and only after init.
     */
    public static void testIntegration(Activity activity) {
        if (!isInitialized) {
            logNotInitializedWarning();
            return;
        }
        Logger.logApiCall("testIntegration");
        new IntegrationChecker.IntegrationTask().execute(activity);
    }


    public static void addAdsManagerListener(@NonNull AdsListener listener) {
        Logger.logApiCall("addAdsManagerListener");
        AdsListenerBroadcaster.getInstance().addAdsManagerListener(listener);
    }

    public static void removeAdsManagerListener(@NonNull AdsListener listener) {
        Logger.logApiCall("removeAdsManagerListener");
        AdsListenerBroadcaster.getInstance().removeAdsManagerListener(listener);
    }

    /**
     * A single switch turns both API-call logging and debug logging on or off.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        Logger.setApiLogEnabled(enabled);
        Logger.setDebugEnabled(enabled);
    }

    /**
     * A null logger is ignored, and the current client logger is kept.
     */
    public static void registerClientLogger(ClientLogger clientLogger) {
        if (clientLogger == null) {
            return;
        }
        Logger.setClientLogger(new ClientLoggerWrapper(clientLogger));
    }

    public static void setDebugReloadMediationInstructions(boolean debugReloadMediationInstructions) {
        isDebugReloadMediationInstructions = debugReloadMediationInstructions;
    }

    public static boolean isDebugReloadMediationInstructions() {
        return isDebugReloadMediationInstructions;
    }

    /**
     * A second call with the same provider name replaces the earlier array.
     */
    public static void setProviderTestDevices(String providerName, String[] deviceIds) {
        providerTestDevices.put(providerName, deviceIds);
    }

    /**
     * Returns null for a provider name that has never been set.
     */
    public static String[] getProviderTestDevices(String providerName) {
        return providerTestDevices.get(providerName);
    }

}
