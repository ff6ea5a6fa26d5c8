/**
 * Stand-in for Fyber's InneractiveFullscreenUnitController: shows a spot's ad full screen. A show
 * reports impression, the reward (to the rewarded listener, when one is set and the spot is a
 * rewarded one) and dismissed, each later on the main looper, and uses the ad up. With no server
 * to say which spots are rewarded, a spot counts as rewarded when the spot id it was requested
 * with contains "reward" (ignoring case).
 */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenAdEventsListener eventsListener;

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void show(Activity activity) {
        final InneractiveAdSpot shownSpot = spot;
        shownSpot.markShown();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventsListener != null) {
                eventsListener.onAdImpression(shownSpot);
            }
            if (rewardedListener != null && shownSpot.spotId.toLowerCase(Locale.ROOT).contains("reward")) {
                rewardedListener.onAdRewarded(shownSpot);
            }
            if (eventsListener != null) {
                eventsListener.onAdDismissed(shownSpot);
            }
        });
    }
}
