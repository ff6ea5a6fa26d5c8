/**
 * Stand-in for the Vungle SDK's InterstitialAd: a full-screen ad without a reward.
 */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseFullscreenAd {

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }
}
