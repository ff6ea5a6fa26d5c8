/**
 * Stand-in for the Ogury SDK's OguryInterstitialAd: every load fills, and a show reports displayed
 * then closed, each later on the main looper. A shown ad is used up.
 */
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryInterstitialAd {

    private OguryInterstitialAdListener listener;
    private volatile boolean loaded;

    /**
     * The context and ad unit id are ignored in this stub, unlike Ogury, which loads ads for that
     * ad unit.
     */
    public OguryInterstitialAd(Context context, String adUnitId) {
    }

    public void setListener(OguryInterstitialAdListener listener) {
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
                listener.onAdClosed();
            }
        });
    }
}
