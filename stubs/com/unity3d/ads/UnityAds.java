/**
 * Stand-in for Unity Ads' UnityAds: SDK start, the bidding token, loads and shows per placement.
 * Initialization succeeds and every load fills; a show of a loaded placement reports start then
 * complete (COMPLETED), a show of a placement with no loaded ad reports NOT_READY. Listeners are
 * called later on the main looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    private static volatile boolean initialized;
    private static volatile String gameId;
    /** Placements with a loaded ad that has not been shown yet. */
    private static final Set<String> loadedPlacements = new HashSet<>();

    public static String getVersion() {
        return "4.12.2";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts the SDK for the game id. It counts as initialized at once; the listener hears
     * onInitializationComplete later.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        UnityAds.gameId = gameId;
        initialized = true;
        if (listener != null) {
            post(listener::onInitializationComplete);
        }
    }

    /**
     * The bidding token, built from the game id; null before initialize.
     */
    public static String getToken() {
        return initialized ? "unity-token:" + gameId : null;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        load(placementId, null, listener);
    }

    /**
     * Loads an ad for the placement (the options' markup, when given, is the bid won); the
     * listener hears onUnityAdsAdLoaded later.
     */
    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        // The options are ignored in this stub, so a load with bid markup fills like one without,
        // unlike Unity Ads, which loads the bid given by the markup.
        post(() -> {
            synchronized (loadedPlacements) {
                loadedPlacements.add(placementId);
            }
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        show(activity, placementId, null, listener);
    }

    /**
     * Shows the placement's loaded ad, which is then used up.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        post(() -> {
            boolean loaded;
            synchronized (loadedPlacements) {
                loaded = loadedPlacements.remove(placementId);
            }
            if (!loaded) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Why initialization failed; the stand-in's initialization does not fail. */
    public enum UnityAdsInitializationError {
    }

    /** Why a load failed; the stand-in's loads do not fail. */
    public enum UnityAdsLoadError {
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }
}
