/**
 * Stand-in for HyprMX's Placement: every load fills, and a show reports started, impression, the
 * reward (when the listener is a HyprMXRewardedShowListener) and closed as finished, each later
 * on the main looper. A shown ad is used up.
 */
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

public class Placement {

    private final String name;
    private volatile boolean adAvailable;
    private HyprMXPlacementExpiryListener expiryListener;

    public Placement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void loadAd(HyprMXLoadAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            adAvailable = true;
            listener.onAdLoaded(true);
        });
    }

    public void setPlacementExpiryListener(HyprMXPlacementExpiryListener listener) {
        this.expiryListener = listener;
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void showAd(HyprMXShowListener listener) {
        adAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdStarted(this);
            listener.onAdImpression(this);
            if (listener instanceof HyprMXRewardedShowListener) {
                ((HyprMXRewardedShowListener) listener).onAdRewarded(this, "reward", 1);
            }
            listener.onAdClosed(this, true);
        });
    }
}
