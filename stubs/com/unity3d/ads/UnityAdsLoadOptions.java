/**
 * Stand-in for Unity Ads' UnityAdsLoadOptions: a bid's ad markup and the object id that the later
 * show refers to.
 */
package com.unity3d.ads;

public class UnityAdsLoadOptions {

    /**
     * Ignored in this stub, unlike Unity Ads, which loads this bid.
     */
    public void setAdMarkup(String adMarkup) {
    }

    public void setObjectId(String objectId) {
    }
}
