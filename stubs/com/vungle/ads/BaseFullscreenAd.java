/**
 * Stand-in for the Vungle SDK's BaseFullscreenAd: every load fills (with or without bid markup),
 * and a play reports start, impression, the reward (rewarded ads only) and end, each later on the
 * main looper. A played ad is used up.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseFullscreenAd extends BaseAd {

    private BaseAdListener adListener;
    private volatile boolean loaded;

    protected BaseFullscreenAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads an ad (the bid's markup when given); the listener hears onAdLoaded later.
     */
    public void load(String adMarkup) {
        post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        loaded = false;
        post(() -> {
            if (adListener == null) {
                return;
            }
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
            if (this instanceof RewardedAd && adListener instanceof RewardedAdListener) {
                ((RewardedAdListener) adListener).onAdRewarded(this);
            }
            adListener.onAdEnd(this);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
