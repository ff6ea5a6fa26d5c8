/**
 * Stand-in for the AdColony SDK's AdColonyInterstitial: a filled ad of a zone. It does not
 * expire and can be shown once; a show reports opened, the zone's reward (to the app-wide reward
 * listener) and closed, each later on the main looper.
 */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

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
            if (rewardListener != null) {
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
