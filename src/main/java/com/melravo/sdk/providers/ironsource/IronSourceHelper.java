/*
 * Owns the process-wide IronSource setup in demand-only rewarded video mode and a registry mapping
 * instance ids to listeners. initialize runs once per process: it passes on the current privacy
 * consent and installs one RewardedVideoRouter as IronSource's only rewarded listener.
 * loadRewardedVideo records the caller's listener under its instance before asking IronSource to
 * load. The router then looks up each callback's instance id in that registry. All state is static
 * and shared by every provider, and entries are never removed, so an instance keeps its last
 * listener until another load replaces it.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import app.util.Logger;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.melravo.sdk.mediation.Pam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Initializes IronSource in demand-only mode and routes its rewarded video callbacks, which
 * IronSource gives to one listener per process, to the provider of their instance.
 */
public abstract class IronSourceHelper {

    /**
     * Whether initialization was issued. IronSource is initialized once per app run.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Maps each instance id to the listener of its latest load.
     */
    private static final Map<String, ISDemandOnlyRewardedVideoListener> listenersByInstance = new ConcurrentHashMap<>();

    /**
     * A unit id of the form "appKey:instanceId" gives the part after the first colon, so "85460dcd:2"
     * gives "2". A unit id without a colon is the instance id itself.
     */
    public static String toInstanceId(String unitId) {
        // Only the first colon splits: "k:a:b" gives "a:b" and ":x" gives "x". A null unitId
        // throws NullPointerException.
        int separator = unitId.indexOf(':');
        return separator < 0 ? unitId : unitId.substring(separator + 1);
    }

    /**
     * Only the first call initializes. Consent is given to IronSource before it starts.
     */
    public static void initialize(Context context, String appKey) {
        // getAndSet flips the flag before any IronSource call, so concurrent callers cannot both
        // initialize. If the init below throws, the flag stays true and later calls still return
        // here.
        if (initialized.getAndSet(true)) {
            return;
        }
        Logger.logDebug("IronSource initializing...");
        // Consent is read only at this point; any value other than NON_RESTRICTED passes false.
        // This class never updates IronSource's consent afterwards.
        IronSource.setConsent(Pam.getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED);
        // Installed once, here, so a single router serves every instance; providers never register
        // with IronSource directly.
        IronSource.setISDemandOnlyRewardedVideoListener(new RewardedVideoRouter());
        IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    /**
     * Registers the listener for the instance, replacing the one of an earlier load, then loads.
     * An ad markup from an auction is loaded as that bid.
     */
    public static void loadRewardedVideo(Activity activity, String instanceId, ISDemandOnlyRewardedVideoListener listener,
                                         @Nullable String adm) {
        // Registered before the load call, so even a callback raised during the call finds its
        // listener. A second provider loading the same instance id takes over that instance's
        // callbacks.
        listenersByInstance.put(instanceId, listener);
        // A null markup means no auction bid, so the plain instance load is used.
        if (adm != null) {
            IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, instanceId, adm);
        } else {
            IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId);
        }
    }

    /**
     * Forwards each callback to the listener registered for its instance; callbacks of unknown
     * instances are dropped.
     */
    private static class RewardedVideoRouter implements ISDemandOnlyRewardedVideoListener {

        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            // Looked up on every callback rather than captured at load, so a listener replaced by
            // a later load receives all following callbacks. ConcurrentHashMap lets these reads
            // run alongside puts from loadRewardedVideo.
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdLoadFailed(instanceId, error);
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdOpened(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(instanceId, error);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdClicked(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdRewarded(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            ISDemandOnlyRewardedVideoListener listener = listenersByInstance.get(instanceId);
            if (listener != null) {
                listener.onRewardedVideoAdClosed(instanceId);
            }
        }
    }
}
