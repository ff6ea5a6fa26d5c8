/**
 * Stand-in for Unity Ads' UnityAdsLoadOptions: a bid's ad markup and the object id that the later
 * show refers to.
 */
package com.unity3d.ads;

public class UnityAdsLoadOptions {

    String adMarkup;
    String objectId;

    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
