/**
 * Stand-in for HyprMX's Placement: every load fills, and a show reports started, impression, the
 * reward (when the placement is a rewarded one and the listener is a HyprMXRewardedShowListener)
 * and closed as finished, each later on the main looper. A shown ad is used up. With no server to
 * say which placements are rewarded, a placement counts as rewarded when its name contains
 * "reward" (ignoring case).
 */
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class Placement {

    private final String name;
    private volatile boolean adAvailable;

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
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void showAd(HyprMXShowListener listener) {
        adAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdStarted(this);
            listener.onAdImpression(this);
            if (listener instanceof HyprMXRewardedShowListener && name.toLowerCase(Locale.ROOT).contains("reward")) {
                ((HyprMXRewardedShowListener) listener).onAdRewarded(this, "reward", 1);
            }
            listener.onAdClosed(this, true);
        });
    }
}
