/**
 * Stand-in for the Vungle SDK's RewardedAd: a full-screen ad that grants a reward when played.
 */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseFullscreenAd {

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }
}
