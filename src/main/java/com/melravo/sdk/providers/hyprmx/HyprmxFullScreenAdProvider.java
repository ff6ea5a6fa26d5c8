/*
 * Adapts the HyprMX SDK to the AdProvider contract for full-screen and rewarded ads, forwarding
 * load, show, reward and expiry callbacks to the AdEventListener. Initialization is delegated to
 * HyprmxInitializer, whose shared flag and latch let every provider instance start it at most once
 * per attempt and wait on it. Each load starts a thread that waits for init, then fetches a
 * placement and loads it with this object as listener. showAd later shows that placement if an ad
 * is available.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ExceptionReporter;
import app.util.Logger;
import ads.AdEventListener;
import config.ProviderConfig;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.core.HyprMXState;
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener;
import com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener;
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener;
import com.hyprmx.android.sdk.placement.HyprMXShowListener;
import com.hyprmx.android.sdk.placement.Placement;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;

public class HyprmxFullScreenAdProvider implements AdProvider, HyprMXLoadAdListener, HyprMXShowListener,
        HyprMXRewardedShowListener, HyprMXPlacementExpiryListener, Proguard.KeepMethods {

    private final String appId;
    private final String placementId;
    private final AdEventListener callback;
    private final AdType adType;
    private final AppMediationSettings settings;

    private Placement placement;

    public HyprmxFullScreenAdProvider(ProviderConfig providerConfig, AdEventListener callback) {
        adType = providerConfig.adType;
        appId = providerConfig.appId;
        // The spot id must contain a colon; the placement id is its second segment, e.g.
        // "hyprmx:rewarded_1" gives "rewarded_1", and an id with no colon throws here.
        placementId = providerConfig.spotId.split(":")[1];
        settings = providerConfig.settings;
        this.callback = callback;

        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
            initializeSDKIfNeeded(providerConfig.context);
        }
    }

    public static String getSdkVersion() {
        return HyprmxInitializer.getSdkVersion();
    }

    private void initializeSDKIfNeeded(Context context) {
        // The per-network load timeout is also passed as the delay before a retry is allowed after
        // a failed init.
        HyprmxInitializer.initializeIfNeeded(context, appId, settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX));
    }

    @Override
    public void destroy() {
        callback.destroy();
    }

    /**
     * onLoadStarted fires on the caller's thread and init may start here, but waiting happens on a
     * new thread per load, so the caller never blocks.
     */
    @Override
    public void load(Context context, @Nullable AdLoadCallback adLoadCallback) {
        try {
            Logger.logEnterIfDebug();

            callback.onLoadStarted();

            // Under the construction policy init starts here only once the retry task has cleared
            // a failed one.
            if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()
                    || !HyprmxInitializer.getInitStarted().get()) {
                initializeSDKIfNeeded(context);
            }

            new Thread(() -> {
                try {
                    // Waits up to the same per-network timeout. True means the latch was counted
                    // down, which happens on failure as well as success, so the SDK state is
                    // checked next.
                    boolean initCompleted = HyprmxInitializer.awaitInit(settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX));
                    if (initCompleted) {
                        if (HyprMX.INSTANCE.getInitializationState() != HyprMXState.INITIALIZATION_COMPLETE) {
                            Logger.logError("Load called but not initialized. failing load.");
                            callback.onLoadFailed("INIT_TIMED_OUT");
                            return;
                        }

                        // Each load replaces the placement that showAd and onAdLoaded read.
                        placement = HyprMX.INSTANCE.getPlacement(placementId);
                        placement.loadAd(this);
                        placement.setPlacementExpiryListener(this);
                    } else {
                        callback.onLoadFailed("TIMED_OUT");
                    }
                } catch (Throwable t) {
                    ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
                    callback.onLoadFailed("EXCEPTION_WHILE_INIT:" + t.getMessage());
                }
            }).start();
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            callback.onLoadFailed("EXCEPTION:" + t.getMessage());
        }
    }

    @Override
    public void onAdClosed(Placement placement, boolean finished) {
        callback.onClosed();
    }

    @Override
    public void onAdDisplayError(Placement placement, HyprMXErrors hyprMXErrors) {
        callback.onShowFailed(hyprMXErrors.name());
    }

    @Override
    public void onAdExpired(Placement placement) {
        // An expired loaded ad is reported as no longer available.
        callback.onNoLongerAvailable();
    }

    @Override
    public void onAdImpression(@NonNull Placement placement) {
        callback.onImpression();
    }

    @Override
    public void onAdLoaded(boolean success) {
        if (success) {
            callback.onLoaded();
        } else {
            // The message names the placement held in the field, which is the one the latest load
            // set.
            callback.onLoadFailed("Failed to load ad for placement: " + placement.getName());
        }
    }

    @Override
    public void onAdRewarded(Placement placement, String rewardName, int rewardAmount) {
        Logger.logEnterIfDebug();
        // Only rewarded placements are expected here. The amount is passed on as its decimal
        // string, e.g. 5 becomes "5".
        Logger.assertTrue(adType == AdType.REWARDED_VIDEO);

        Reward reward = new Reward(rewardName, String.valueOf(rewardAmount));
        callback.onRewardedVideoCompleted(reward);
    }

    @Override
    public void onAdStarted(Placement placement) {
        callback.onOpened();
    }

    /**
     * Shows only when the latest placement has an ad available; otherwise it reports "not ready",
     * and any throw becomes onShowFailed("exception").
     */
    @Override
    public void showAd(Context context) {
        try {
            Logger.logEnterIfDebug();

            callback.onShowRequested();


            if (placement != null && placement.isAdAvailable()) {
                placement.showAd(this);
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
        return "HyprMX";
    }
}
