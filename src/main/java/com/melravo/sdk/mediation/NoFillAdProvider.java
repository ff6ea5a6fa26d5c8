/*
 * Used where no real provider is configured. Every load and showAd call is first tracked through
 * EventTracker and then answered with a NOT_CONFIGURED failure posted to the listener on the main
 * thread.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import app.util.Logger;
import app.util.ThreadUtils;

import config.ProviderConfig;
import tracking.EventTracker;

/**
 * Always returns NOT CONFIGURED error on the load() call.
 */
class NoFillAdProvider implements AdProvider {

    private final EventTracker reporter;
    private AdListener listener;

    public NoFillAdProvider(ProviderConfig config) {
        Logger.logEnterIfDebug();
        reporter = new EventTracker(config.context, config.adType, config.adUnitId, config.settings, getName());
        listener = config.listener;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getName() {
        return "NoFillProvider";
    }

    @Override
    public void load(Context applicationContext, AdLoadCallback callback) {

        // The attempt is tracked even when there is no listener to receive the failure.
        reporter.track("OF", "re", getName());

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // In load the null check runs inside the posted task, while showAd checks before
                // posting; either way a null listener just skips the callback.
                if (listener != null) {
                    listener.onFailedToLoad(AdError.NOT_CONFIGURED);
                }
            }
        });
    }

    @Override
    public void showAd(Context applicationContext) {
        reporter.track("OFS", "re", getName());

        if (listener != null) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToShow(AdError.NOT_CONFIGURED);
                }
            });
        }
    }
}
