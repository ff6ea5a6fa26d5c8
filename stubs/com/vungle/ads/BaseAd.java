/**
 * Stand-in for the Vungle SDK's BaseAd: one ad of one placement.
 */
package com.vungle.ads;

import android.content.Context;

public abstract class BaseAd {

    private final String placementId;

    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
