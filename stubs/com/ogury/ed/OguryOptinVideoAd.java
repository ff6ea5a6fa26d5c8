/**
 * Stand-in for the Ogury SDK's OguryOptinVideoAd: every load fills, and a show reports displayed,
 * the reward, then closed, each later on the main looper. A shown ad is used up.
 */
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryOptinVideoAd {

    private OguryOptinVideoAdListener listener;
    private volatile boolean loaded;

    /**
     * The context and ad unit id are ignored in this stub, unlike Ogury, which loads ads for that
     * ad unit.
     */
    public OguryOptinVideoAd(Context context, String adUnitId) {
    }

    public void setListener(OguryOptinVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdDisplayed();
                listener.onAdRewarded(new OguryReward("reward", "1"));
                listener.onAdClosed();
            }
        });
    }
}
