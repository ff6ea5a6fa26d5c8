/**
 * Stand-in for the AdColony SDK's AdColonyInterstitial: a filled ad of a zone. It does not
 * expire and can be shown once; a show reports opened, the zone's reward (to the app-wide reward
 * listener) when the zone is a rewarded one, and closed, each later on the main looper. With no
 * server to say which zones are rewarded, a zone counts as rewarded when its zone id contains
 * "reward" (ignoring case).
 */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AdColonyInterstitial {

    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        // Always false here, unlike the SDK, whose filled ads can expire.
        return false;
    }

    /**
     * Shows the ad. Returns false when it was already shown or destroyed.
     */
    public boolean show() {
        if (shown || destroyed) {
            return false;
        }
        shown = true;
        final AdColonyInterstitialListener current = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            current.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null && zoneId.toLowerCase(Locale.ROOT).contains("reward")) {
                rewardListener.onReward(new AdColonyReward(zoneId, true, "reward", 1));
            }
            current.onClosed(this);
        });
        return true;
    }

    /**
     * Releases the ad. Returns true.
     */
    public boolean destroy() {
        destroyed = true;
        listener = null;
        return true;
    }
}
