/**
 * Stand-in for Unity Ads' UnityAdsShowOptions: the object id of the load that a show refers to.
 */
package com.unity3d.ads;

public class UnityAdsShowOptions {

    /**
     * Ignored in this stub, unlike Unity Ads, which shows that load.
     */
    public void setObjectId(String objectId) {
    }
}
