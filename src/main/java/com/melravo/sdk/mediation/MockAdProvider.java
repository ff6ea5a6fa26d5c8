/*
 * Fake ad provider whose behavior is chosen by the adUnitId string from ProviderConfig, compared
 * against the five constants. load and showAd post listener callbacks on the main thread, some
 * after a delay, to simulate fill, no-fill, hang, expiry and show failure. The AdLoadCallback
 * passed to load is never used; all results go to the listener.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import app.util.ThreadUtils;

import config.ProviderConfig;

public class MockAdProvider implements AdProvider {

    public static final String HANG = "HANG";
    public static final String FILL = "FILL";
    public static final String NO_FILL = "NO_FILL";
    public static final String FILL_FAIL_SHOW = "FILL_FAIL_SHOW";
    public static final String FILL_EXPIRE = "FILL_EXPIRE";
    private final AdType adType;
    private AdListener listener;
    /**
     * Holds the config's adUnitId. A value outside the constants makes load report nothing and
     * showAd fail.
     */
    private String behavior;

    public MockAdProvider(ProviderConfig config) {
        this.behavior = config.adUnitId;
        this.adType = config.adType;
        this.listener = config.listener;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getName() {
        return "MockProvider";
    }


    @Override
    public void load(Context applicationContext, AdLoadCallback callback) {
        int behaviorCase = -1;
        // Behavior must not be null, because a switch on a null string throws. Unknown values
        // leave behaviorCase at -1.
        switch (behavior) {
            case NO_FILL:
                behaviorCase = 0;
                break;
            case FILL:
                behaviorCase = 1;
                break;
            case FILL_FAIL_SHOW:
                behaviorCase = 2;
                break;
            case FILL_EXPIRE:
                behaviorCase = 3;
                break;
            case HANG:
                behaviorCase = 4;
                break;
        }

        // HANG maps to 4 and unknown values stay at -1. Neither matches a case, so load never
        // reports anything, which simulates a hung request.
        switch (behaviorCase) {
            case 0: {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailedToLoad(AdError.NO_FILL);
                    }
                });
                break;
            }
            // The three fill behaviors load the same way and differ only in expiry and in what
            // showAd does.
            case 1:
            case 2:
            case 3:
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded("TestAdProvider");
                    }
                });
                if (behavior.equals(FILL_EXPIRE)) {
                    // For FILL_EXPIRE, the listener hears onNoLongerAvailable one second after the
                    // load is scheduled.
                    ThreadUtils.runDelayed(1_000, new Runnable() {
                        @Override
                        public void run() {
                            listener.onNoLongerAvailable();
                        }
                    });
                }
        }
    }

    @Override
    public void showAd(Context applicationContext) {
        // Only FILL shows successfully. FILL_FAIL_SHOW, FILL_EXPIRE, NO_FILL, HANG and unknown
        // values all report SHOW_FAILED.
        if (behavior.equals(FILL)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onOpened();
                    listener.onImpression();
                }
            });

            // Timeline after showAd: opened and impression right away, the reward at 1,000 ms and
            // close at 1,200 ms.
            ThreadUtils.runDelayed(1_000, new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                }
            });

            ThreadUtils.runDelayed(1_200, new Runnable() {
                @Override
                public void run() {
                    listener.onClosed();
                }
            });
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToShow(AdError.SHOW_FAILED);
                }
            });
        }
    }
}
