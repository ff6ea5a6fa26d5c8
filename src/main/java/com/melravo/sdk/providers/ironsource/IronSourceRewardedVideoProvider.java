/*
 * Drives one IronSource demand-only rewarded instance and turns IronSource's callbacks into the
 * SDK's AdEventListener events. The constructor reduces the unit id to an instance id. IronSource
 * is initialized at construction, on first load, or on a bidder token request, depending on the
 * initialization policy and which happens first. load registers this object with IronSourceHelper
 * under its instance id, so IronSource's callbacks for that instance come back to the listener
 * methods here. Each of those methods forwards one event to callbacks.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import ads.AdEventListener;

import app.util.ExceptionReporter;
import app.util.Logger;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.melravo.sdk.mediation.AppMediationSettings;

import config.ProviderConfig;

/**
 * Rewarded video adapter for one IronSource instance, in IronSource's demand-only mode. It is its
 * own rewarded video listener; IronSourceHelper routes the callbacks of its instance to it.
 */
public class IronSourceRewardedVideoProvider implements AdProvider, AuctionBidderTokenProvider, ISDemandOnlyRewardedVideoListener,
        Proguard.KeepMethods {

    private final String appKey;
    private final String instanceId;
    private final Context appContext;
    private final AppMediationSettings settings;
    private final AdEventListener callbacks;

    public IronSourceRewardedVideoProvider(ProviderConfig config, AdEventListener callbacks) {
        this.appKey = config.appId;
        // For example, unit id "85460dcd:2" gives instance "2"; the app key comes from
        // config.appId, not from the unit id.
        this.instanceId = IronSourceHelper.toInstanceId(config.adUnitId);
        this.appContext = config.context;
        this.settings = config.settings;
        this.callbacks = callbacks;

        // Under any other policy the constructor never touches IronSource.
        if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION == settings.getAdNetworksInitializationPolicy()) {
            IronSourceHelper.initialize(config.context, appKey);
        }
    }

    public static String getSdkVersion() {
        return IronSourceUtils.getSDKVersion();
    }

    @Override
    public String getName() {
        return "IronSource";
    }

    @Override
    public void destroy() {
        // Only the event listener is torn down; this provider stays registered in IronSourceHelper
        // under its instance id.
        callbacks.destroy();
    }

    /**
     * Initializes IronSource first if no load has done it yet, since IronSource gives no token
     * before init.
     */
    @Override
    public String getBidderToken() {
        // initialize returns at once after its first call, so repeating it on every token request
        // costs little.
        IronSourceHelper.initialize(appContext, appKey);
        return IronSource.getISDemandOnlyBiddingData(appContext);
    }

    /**
     * The context must be an Activity. A bid payload from an auction is loaded as the ad markup.
     */
    @Override
    public void load(Context context, @Nullable AdLoadCallback callback) {
        try {
            Logger.logEnterIfDebug();
            // Sent before initialization and the Activity cast, so a failure in either still
            // follows a load-started event with load-failed.
            callbacks.onLoadStarted();

            // Only this policy initializes during load, and it uses the load's context rather than
            // the config's.
            if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
                IronSourceHelper.initialize(context, appKey);
            }

            // A non-Activity context throws ClassCastException here, which the catch below reports
            // as a load failure. A null bid payload selects the plain, non-bid load.
            IronSourceHelper.loadRewardedVideo((Activity) context, instanceId, this, AdLoadCallback.getBidPayload(callback));
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            // A throwable without a message gives the reason "EXCEPTION:null".
            callbacks.onLoadFailed("EXCEPTION:" + t.getMessage());
        }
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.logEnterIfDebug();
            callbacks.onShowRequested();

            // Checked first, so a show before any successful load reports "not ready" without
            // calling IronSource to show.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                // The outcome arrives later through the listener methods below, not through a
                // return value.
                IronSource.showISDemandOnlyRewardedVideo(instanceId);
            } else {
                callbacks.onShowFailed("not ready");
            }
        } catch (Throwable t) {
            Logger.logError("error:", t);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            // Unlike load, the exception's message is not passed on; the reason is always the
            // fixed string "exception".
            callbacks.onShowFailed("exception");
        }
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        // The instanceId parameter is not read; the routing by instance already matched this
        // provider.
        callbacks.onLoaded();
    }

    /**
     * Every load error is reported as NO_FILL, with the code and message in the reason.
     */
    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
        // For example, error code 1 with message "msg" gives the reason "1:msg".
        callbacks.onLoadFailed(error.getErrorCode() + ":" + error.getErrorMessage(), AdError.NO_FILL);
    }

    /**
     * IronSource has no separate impression callback; opening the ad counts as both.
     */
    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        callbacks.onShown();
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
        callbacks.onShowFailed(error.getErrorCode() + ":" + error.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        callbacks.onClicked();
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        // The reward callback maps to completion only; no Reward object is built here.
        callbacks.onRewardedVideoCompleted();
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        callbacks.onClosed();
    }
}
