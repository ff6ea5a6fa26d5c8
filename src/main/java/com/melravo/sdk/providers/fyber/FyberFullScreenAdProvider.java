/*
 * Adapts the Fyber (Inneractive) SDK to the mediation AdProvider contract for full-screen ads,
 * turning SDK request, display and reward callbacks into AdEventListener calls. All instances
 * share one single-thread executor, a started flag and a latch, so SDK initialization runs at most
 * once per process and loads queue behind it on the same thread. Initialization starts either when
 * a provider is constructed or on its first load, as the settings' policy chooses. A load then
 * creates a new ad spot and requests an ad for the configured spot id, and showAd displays
 * whichever spot was created last once it is ready.
 */
package com.melravo.sdk.providers.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.util.ExceptionReporter;
import app.util.Logger;
import ads.AdEventListener;
import config.ProviderConfig;
import privacy.PrivacyInfo;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FyberFullScreenAdProvider implements AdProvider, InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListener,
        InneractiveFullScreenAdRewardedListener, Proguard.KeepMethods {

    private final String appId;
    private final String spotId;
    private final AdEventListener callback;
    private final AdType adType;
    private final AppMediationSettings settings;

    private InneractiveAdSpot spot;
    /**
     * Shared by all instances; with one thread, the init task and every load task run strictly in
     * submission order, so a load queued after the init task starts only once init has finished or
     * its wait has timed out.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by the first init call and never cleared, so later calls skip initialization even if
     * that first attempt failed.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Counted down by the init callback whether init succeeded or failed, which releases the
     * executor thread blocked in the wait.
     */
    private static final CountDownLatch initLatch = new CountDownLatch(1);

    public FyberFullScreenAdProvider(ProviderConfig providerConfig, AdEventListener callback) {
        adType = providerConfig.adType;
        appId = providerConfig.appId;
        spotId = providerConfig.spotId;
        settings = providerConfig.settings;
        this.callback = callback;
        // Under the construction policy init is queued now, so it runs off the caller's thread;
        // under the first-load policy load() triggers it instead.
        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
            executor.submit(() -> waitForFyberAdsInitializeIfNeeded(providerConfig.context));
        }
    }

    /**
     * Several Fyber codes share one result, e.g. CANCELLED and CONNECTION_ERROR both become
     * NETWORK_ERROR, and any code not listed falls through to UNKNOWN.
     */
    private AdError fyberErrorToOctopusError(InneractiveErrorCode inneractiveErrorCode) {
        switch (inneractiveErrorCode) {
            case NO_FILL:
                return AdError.NO_FILL;
            case LOAD_TIMEOUT:
                return AdError.TIMEOUT;
            case SPOT_DISABLED:
                return AdError.DISABLED;
            case CONNECTION_TIMEOUT:
            case CANCELLED:
            case CONNECTION_ERROR:
                return AdError.NETWORK_ERROR;
            case SERVER_INVALID_RESPONSE:
                return AdError.SERVER_ERROR;
            case SERVER_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;
            case ERROR_CONFIGURATION_NO_SUCH_SPOT:
            case ERROR_CONFIGURATION_MISMATCH:
                return AdError.NOT_CONFIGURED;
        }
        return AdError.UNKNOWN;
    }

    /**
     * Prefers the external user id when it is set and non-empty; otherwise it uses a random UUID
     * generated once, saved in private preferences and read back on later calls, so the Fyber user
     * id stays stable across runs.
     */
    private static String getOrCreateRandomUserId(Context context) {
        String userId = Pam.getExternalUserId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        SharedPreferences prefs = context.getSharedPreferences("fyber_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("fyberUserId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("fyberUserId", id).apply();
        }
        return id;
    }

    public static String getSdkVersion() {
        return InneractiveAdManager.getVersion();
    }

    /**
     * NON_RESTRICTED grants GDPR consent and RESTRICTED withholds it, and the two US privacy
     * strings differ only in the opt-out position. Any other consent value leaves Fyber's settings
     * untouched.
     */
    private static void setFyberConsentStatus(Pam.PrivacyConsent privacyConsent) {
        switch (privacyConsent) {
            case NON_RESTRICTED:
                InneractiveAdManager.setGdprConsent(true);
                InneractiveAdManager.setUSPrivacyString("1YNN");
                break;
            case RESTRICTED:
                InneractiveAdManager.setGdprConsent(false);
                InneractiveAdManager.setUSPrivacyString("1YYN");
                break;
        }
    }

    /**
     * Flags the audience as subject to COPPA only for age-restricted users; for everyone else
     * nothing is set.
     */
    private static void setUnderAgeOfConsent(Context context) {
        PrivacyInfo privacyInfo = PrivacyInfo.getInstance(context);
        if (!privacyInfo.isAgeRestrictedUser()) {
            return;
        }

        InneractiveAdManager.currentAudienceAppliesToCoppa();
    }

    /**
     * The first caller starts SDK init and blocks its thread until the init callback fires or the
     * settings' wait in seconds runs out. A timeout is not reported here; load() checks
     * wasInitialized() itself. Later callers return at once without waiting. Any throw, including
     * interruption of the wait, is reported and swallowed.
     */
    private synchronized void waitForFyberAdsInitializeIfNeeded(Context context) {
        if (initStarted.getAndSet(true)) {
            Logger.logDebug("Fyber init already called - skipping.");
        } else {
            Logger.logDebug("Fyber initalizing...");

            try {
                InneractiveAdManager.initialize(context, appId, status -> {
                    switch (status) {
                        case SUCCESSFULLY:
                            InneractiveAdManager.setUserId(getOrCreateRandomUserId(context));
                            setFyberConsentStatus(Pam.getPrivacyConsent());
                            setUnderAgeOfConsent(context);
                            // Counting down only after user id, consent and age are applied means
                            // a waiting load finds them already in place.
                            initLatch.countDown();
                            Logger.logDebug("Fyber initialized");
                            break;
                        default:
                            Logger.logError("Fyber failed to initialize");
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Fyber Initialization failed: " + status.name());
                            initLatch.countDown();
                            break;
                    }
                });
                initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
            } catch (Throwable t) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            }
        }
    }

    /**
     * Destroys the event listener first, then the current spot if any; earlier spots were already
     * destroyed by load().
     */
    @Override
    public void destroy() {
        callback.destroy();

        if (spot != null) {
            spot.destroy();
        }
    }

    /**
     * onLoadStarted fires on the caller's thread, and the rest runs on the shared executor. If
     * this load triggers init, init finishes or times out before the spot is created.
     */
    @Override
    public void load(Context context, @Nullable AdLoadCallback adLoadCallback) {
        Logger.logEnterIfDebug();

        callback.onLoadStarted();
        executor.submit(() -> {
            try {
                if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
                    waitForFyberAdsInitializeIfNeeded(context);
                }

                // Checks the SDK's own state, so a failed or timed-out init, or a policy that
                // never starts init here, fails the load instead of sending a request.
                if (!InneractiveAdManager.wasInitialized()) {
                    Logger.logError("Load called but not initialized. failing load.");
                    callback.onLoadFailed("not initialized");
                    return;
                }

                // A fresh spot per load replaces any earlier one, which is destroyed once the new
                // one has made its request. showAd uses whichever spot was created last.
                InneractiveAdSpot earlierSpot = spot;
                spot = InneractiveAdSpotManager.get().createSpot();
                InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
                spot.addUnitController(fullscreenUnitController);

                InneractiveAdRequest request = new InneractiveAdRequest(spotId);
                // The listener is set before requestAd so the result of this request reaches this
                // instance.
                spot.setRequestListener(this);
                spot.requestAd(request);
                if (earlierSpot != null) {
                    earlierSpot.destroy();
                }
            } catch (Throwable t) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                callback.onLoadFailed("EXCEPTION:" + t.getMessage());
            }
        });
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        // Reads the spot that answered, not the field, which a later load may already have
        // replaced. The cast holds because load() adds only a full-screen controller. Listeners
        // are attached before onLoaded so show events reach this instance.
        InneractiveFullscreenUnitController controller =
                (InneractiveFullscreenUnitController) inneractiveAdSpot.getSelectedUnitController();
        controller.setRewardedListener(this);
        controller.setEventsListener(this);
        callback.onLoaded();
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
        // Passes the raw Fyber code name as the message alongside its mapped error, e.g. NO_FILL
        // gives message NO_FILL and AdError.NO_FILL.
        callback.onLoadFailed(inneractiveErrorCode.name(), fyberErrorToOctopusError(inneractiveErrorCode));
    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        // Fyber's impression event is reported as onShown.
        callback.onShown();
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        callback.onClicked();
    }

    /**
     * Transitions to an external app or an internal browser are not forwarded to the listener.
     */
    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
        callback.onClosed();
    }

    @Override
    public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
        // Fyber supplies no reward name or amount here, so only completion is reported.
        callback.onRewardedVideoCompleted();
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
        // Errors raised after display started are reported with the SDK's own message.
        callback.onShowFailed(adDisplayError.getMessage());
    }

    /**
     * Shows only when the newest spot has loaded and is ready; otherwise it reports "not ready".
     * The context must be an Activity: any other context throws on the cast, and the catch turns
     * that into onShowFailed("exception").
     */
    @Override
    public void showAd(Context context) {
        try {
            Logger.logEnterIfDebug();

            callback.onShowRequested();

            if (spot != null && spot.isReady()) {
                InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
                controller.show((Activity) context);
            } else {
                callback.onShowFailed("not ready");
            }
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            callback.onShowFailed("exception");
        }
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getName() {
        return "Fyber";
    }
}
