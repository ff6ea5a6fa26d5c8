/*
 * Adapts Unity Ads to the mediation AdProvider and AuctionBidderTokenProvider contracts. SDK
 * initialization is process-wide: the static initCalled flag, initLatch and a single-thread
 * executor are shared by every instance. waitForInitializeIfNeeded blocks its caller until the SDK
 * reports back or a configured number of seconds passes. load runs on that executor. It pushes
 * privacy consent metadata first, then loads either plainly or with a bid payload; in the bid case
 * a random objectId ties the later show to that load. The inner LoadListener and ShowListener turn
 * SDK callbacks into AdEventListener events, and the show callbacks are filtered by this
 * provider's placement id.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import app.util.ExceptionReporter;
import app.util.Logger;

import ads.AdEventListener;
import config.ProviderConfig;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnityFullScreenAdProvider implements AdProvider, AuctionBidderTokenProvider, Proguard.KeepMethods {

    /**
     * Set by the first caller of waitForInitializeIfNeeded in any instance, and cleared again only
     * when initialization fails.
     */
    private static final AtomicBoolean initCalled = new AtomicBoolean(false);
    /**
     * Released by either initialization callback. The initializing call waits on it for at most
     * the configured number of seconds. Each initialization attempt gets a new one, so a retry
     * after a failed init waits again.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    @Nullable
    private static Pam.PrivacyConsent lastConsent;
    /**
     * A single thread runs constructor-triggered initialization and every load in submission
     * order, so a load queued after initialization waits for it to finish.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String placementId;
    private final AdType adType;
    private final AppMediationSettings mediationSettings;
    private final String gameId;
    private final AdEventListener eventListener;
    private final Context appContext;
    private final LoadListener loadListener;
    private final ShowListener showListener;
    /**
     * Set to a new UUID for each bid-payload load and cleared for each plain load; showAd passes
     * it so Unity shows the matching loaded ad.
     */
    private String objectId; // per provider

    public UnityFullScreenAdProvider(
            ProviderConfig creationParameters,
            AdEventListener eventListener) {
        this.placementId = UnityPlacementResolver.toPlacementId(creationParameters.adUnitId);
        this.adType = creationParameters.adType;
        this.mediationSettings = creationParameters.mediationSettings;
        this.gameId = creationParameters.appId;
        this.eventListener = eventListener;
        this.appContext = creationParameters.context;
        loadListener = new LoadListener();
        showListener = new ShowListener();

        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION
                == mediationSettings.getAdNetworksInitializationPolicy()) {
            // Submitted to the executor so the constructor never blocks on the initialization
            // wait.
            executor.submit(this::waitForInitializeIfNeeded);
        }
    }

    private UnityAdsLoadOptions getLoadOptionsForBidPayload(@Nullable String bidPayload) {

        // A fresh id on every bid load means a show always refers to the most recent bid load.
        objectId = UUID.randomUUID().toString();
        UnityAdsLoadOptions unityAdsLoadOptions = new UnityAdsLoadOptions();
        unityAdsLoadOptions.setAdMarkup(bidPayload);//the markup is the actual bidpayload to be used.

        unityAdsLoadOptions.setObjectId(objectId);//necessary for the show request.

        return unityAdsLoadOptions;
    }

    public static String getSdkVersion() {
        return UnityAds.getVersion();
    }

    @Nullable
    private UnityAdsShowOptions getUnityShowOptionsForBidPayload() {
        // Null before any load or after a plain load, which makes showAd use the show overload
        // without options.
        if (objectId == null) {
            return null;
        }
        UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
        showOptions.setObjectId(objectId);
        return showOptions;
    }

    private void notifyAdLoaded() {
        eventListener.onLoaded();
    }

    private void setConsentToUnity(Context context) {
        Pam.PrivacyConsent consent = Pam.getPrivacyConsent();
        // Skips the metadata writes when the consent is unchanged. Otherwise NON_RESTRICTED writes
        // true to both keys, and any other consent writes false.
        if (lastConsent == consent) {
            return;
        }
        lastConsent = consent;
        Logger.logDebug("Setting unity consent to: " + consent.name());
        boolean nonRestricted = consent == Pam.PrivacyConsent.NON_RESTRICTED;

        MetaData privacyConsentMetaData = new MetaData(context);
        privacyConsentMetaData.set("privacy.consent", nonRestricted);
        privacyConsentMetaData.commit();
        MetaData gdprConsentMetaData = new MetaData(context);
        gdprConsentMetaData.set("gdpr.consent", nonRestricted);
        gdprConsentMetaData.commit();
    }

    private void setGoogleFamilyCompliance(Context context) {
        MetaData privacyMetaData = new MetaData(context);
        // Written before UnityAds.initialize is called in waitForInitializeIfNeeded.
        privacyMetaData.set("privacy.mode", "none");
        privacyMetaData.commit();
    }

    private void waitForInitializeIfNeeded() {
        // The atomic getAndSet lets exactly one caller run initialization. Later callers return at
        // once without waiting, so they can still see the SDK uninitialized.
        if (initCalled.getAndSet(true)) {
            Logger.logDebug("UnityAds init already called - skipping.");
            return;
        }
        // When the SDK is already initialized, initCalled stays true and nothing else happens.
        if (UnityAds.isInitialized()) {
            return;
        }
        try {
            Logger.logDebug("UnityAds initializing...");
            initLatch = new CountDownLatch(1);
            setGoogleFamilyCompliance(this.appContext);
            UnityAds.initialize(this.appContext, gameId, mediationSettings.isInTestMode(), new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    Logger.logEnterIfDebug();
                    initLatch.countDown();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    Logger.logEnterIfDebug();
                    // Cleared before the latch opens, so that the next waitForInitializeIfNeeded
                    // call, even a load queued behind the waiter, starts initialization again.
                    initCalled.set(false);
                    initLatch.countDown();
                    Logger.logError("Failed to initialize: " + message);
                    ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "UnityAds init failed: " + message);
                }
            });
            // Returns when either callback counts down or the timeout passes, whichever comes
            // first; with a setting of 5 the thread blocks for at most 5 seconds. A timeout is not
            // reported here, because callers check UnityAds.isInitialized afterwards.
            initLatch.await(mediationSettings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable e) {
            // Also catches interruption of the await, so the calling thread continues as if the
            // wait had timed out.
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void destroy() {
        eventListener.destroy();
    }

    @Nullable
    @Override
    public String getBidderToken() {
        // Runs on the caller's thread, so fetching a token can block for up to the initialization
        // timeout when this is the first attempt.
        waitForInitializeIfNeeded();

        if (!UnityAds.isInitialized()) {
            Logger.logDebug("Unity token null because Unity SDK is not initialized!");
            return null;
        }

        return UnityAds.getToken();
    }

    @Override
    public void load(Context context, @Nullable AdLoadCallback adLoadCallback) {
        Logger.logEnterIfDebug();
        // onLoadStarted fires synchronously, and the outcome arrives later from the executor or
        // from the SDK listener.
        eventListener.onLoadStarted();

        executor.submit(() -> {
            try {
                if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD
                        == mediationSettings.getAdNetworksInitializationPolicy()) {
                    waitForInitializeIfNeeded();
                }
                // Reached with the SDK uninitialized after a timeout, a failure or another
                // caller's init still in progress; that case reports NOT_CONFIGURED instead of
                // loading.
                if (UnityAds.isInitialized()) {
                    Logger.logEnter("Unity Load Runner");
                    setConsentToUnity(context);

                    if (AdLoadCallback.hasNoBidPayload(adLoadCallback)) {
                        // Cleared so that a later showAd does not reuse the object id from an
                        // earlier bid load.
                        objectId = null;
                        UnityAds.load(placementId, this.loadListener);
                    } else {
                        UnityAdsLoadOptions options = getLoadOptionsForBidPayload(
                                AdLoadCallback.getBidPayload(adLoadCallback));
                        UnityAds.load(placementId, options, this.loadListener);
                    }

                } else {
                    eventListener.onLoadFailed("not initialized", AdError.NOT_CONFIGURED);
                }
            } catch (Throwable throwable) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, throwable);
                eventListener.onLoadFailed(throwable.getMessage(), AdError.INTERNAL_ERROR);
            }
        });
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.logEnter(placementId);
            eventListener.onShowRequested();
            UnityAdsShowOptions options = getUnityShowOptionsForBidPayload();
            if (options == null) {
                // The context is cast to Activity; a non-Activity context throws here and ends in
                // onShowFailed("exception") below.
                UnityAds.show((Activity) context, placementId, showListener);
            } else {
                UnityAds.show((Activity) context, placementId, options, showListener);
            }
        } catch (Throwable e) {
            Logger.logError("error:", e);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            eventListener.onShowFailed("exception");
        }
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getName() {
        return "Unity";
    }

    public class LoadListener implements IUnityAdsLoadListener {

        private LoadListener() {
        }

        @Override
        public void onUnityAdsAdLoaded(String id) {
            notifyAdLoaded();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String errorMessage) {
            Logger.logEnter(placementId + ": " + errorMessage);
            // Every Unity load error is classified as NO_FILL, with the Unity error and message
            // joined by a colon.
            eventListener.onLoadFailed(unityAdsLoadError + ":" + errorMessage, AdError.NO_FILL);
            Logger.logError("Failed to load: " + errorMessage);
        }
    }

    public class ShowListener implements IUnityAdsShowListener {

        private ShowListener() {

        }

        @Override
        public void onUnityAdsShowClick(String id) {
            // Callbacks for other placement ids are ignored, so only this provider's placement
            // produces events.
            if (placementId.equals(id)) {
                eventListener.onClicked();
            }
        }

        @Override
        public void onUnityAdsShowComplete(String id,
                                           UnityAds.UnityAdsShowCompletionState unityAdsShowCompletion) {
            if (!placementId.equals(id)) {
                return;
            }
            Logger.logEnter(placementId + " " + unityAdsShowCompletion.name());
            // A reward is granted only for the COMPLETED state; any other completion state of a
            // rewarded video just closes it.
            if (adType == AdType.REWARDED_VIDEO) {
                if (unityAdsShowCompletion == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    eventListener.onRewardedVideoCompleted();
                }
            }
            eventListener.onClosed();
        }

        @Override
        public void onUnityAdsShowFailure(String id, UnityAds.UnityAdsShowError unityAdsShowError,
                                          String message) {
            if (!placementId.equals(id)) {
                return;
            }
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
                    "UnityAdsErrorCalled: " + unityAdsShowError.name() + " on: " + id);
            // The failure is always reported to ExceptionReporter, but it reaches the listener
            // only while the SDK is initialized.
            if (UnityAds.isInitialized()) {
                eventListener.onShowFailed(unityAdsShowError.name());
            }
        }

        @Override
        public void onUnityAdsShowStart(String id) {
            if (placementId.equals(id)) {
                eventListener.onShown();
            }
        }
    }
}
