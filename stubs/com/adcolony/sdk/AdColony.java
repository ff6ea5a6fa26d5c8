/**
 * Stand-in for the AdColony SDK's AdColony: SDK configuration, signals for bidding, the app-wide
 * reward listener and zone requests. Configuration succeeds; every request after it is filled
 * later on the main looper.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {

    private static volatile String appId;
    private static volatile AdColonyRewardListener rewardListener;

    public static String getSDKVersion() {
        return "4.8.0";
    }

    /**
     * Configures the SDK for the app. Returns true.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        // Only the app id is kept; the SDK also applies the options given to configure.
        AdColony.appId = appId;
        return true;
    }

    /**
     * Hands the signals (built from the app id) to the listener before returning; before
     * configure there are none and the listener hears onFailure.
     */
    public static void collectSignals(AdColonySignalsListener listener) {
        String configuredAppId = appId;
        if (configuredAppId == null) {
            listener.onFailure();
        } else {
            listener.onSuccess("adcolony-signals:" + configuredAppId);
        }
    }

    /**
     * Sets the listener told of every reward. Returns true.
     */
    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    /**
     * Requests an ad for the zone (with options, such as a bid's markup, when given); the listener
     * hears onRequestFilled later. Returns false, and requests nothing, before configure.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (appId == null) {
            return false;
        }
        // Every request is filled here and the options are ignored; the SDK can answer
        // onRequestNotFilled and reads the ad options.
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener)));
        return true;
    }
}
