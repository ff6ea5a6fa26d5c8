/**
 * Stand-in for the IronSource SDK's IronSource: the activity's pause and resume, which the app
 * forwards to it. Also demand-only rewarded video: init succeeds, every load of an instance after
 * init is filled, and a show reports opened, rewarded and closed, each later on the main looper.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {

    private static volatile boolean paused;
    private static volatile String appKey;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> loadedInstances = ConcurrentHashMap.newKeySet();

    /**
     * The ad formats an app initializes.
     */
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    /**
     * The app's activity was paused.
     */
    public static void onPause(Activity activity) {
        paused = true;
    }

    /**
     * The app's activity was resumed.
     */
    public static void onResume(Activity activity) {
        paused = false;
    }

    /**
     * True between onPause and the next onResume.
     */
    public static boolean isPaused() {
        return paused;
    }

    /**
     * Whether the user consented to personalised ads.
     */
    public static void setConsent(boolean consent) {
    }

    /**
     * Sets the one listener told of every demand-only rewarded video event.
     */
    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Initializes demand-only mode for the app key; it succeeds at once.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        // Only the key is kept, and the adUnits are ignored in this stub, unlike IronSource, which
        // initializes just the listed formats.
        IronSource.appKey = appKey;
    }

    /**
     * The bidding token (built from the app key); null before init.
     */
    public static String getISDemandOnlyBiddingData(Context context) {
        String key = appKey;
        return key == null ? null : "ironsource-token:" + key;
    }

    /**
     * Loads an ad of the instance; the listener hears of the fill, or of the failure before init,
     * later on the main looper.
     */
    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        if (appKey == null) {
            post(listener -> listener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(1, "init not called")));
            return;
        }
        loadedInstances.add(instanceId);
        post(listener -> listener.onRewardedVideoAdLoadSuccess(instanceId));
    }

    /**
     * Loads the ad of an auction's bid for the instance, like loadISDemandOnlyRewardedVideo.
     */
    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        // The adm is ignored in this stub, unlike IronSource, which loads the ad of that bid
        // markup.
        loadISDemandOnlyRewardedVideo(activity, instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return loadedInstances.contains(instanceId);
    }

    /**
     * Shows the instance's loaded ad once: opened, rewarded, closed. Without one the listener
     * hears of a show failure.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!loadedInstances.remove(instanceId)) {
            post(listener -> listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(2, "no ads to show")));
            return;
        }
        post(listener -> {
            listener.onRewardedVideoAdOpened(instanceId);
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    private interface Event {
        void deliver(ISDemandOnlyRewardedVideoListener listener);
    }

    private static void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
            if (listener != null) {
                event.deliver(listener);
            }
        });
    }
}
