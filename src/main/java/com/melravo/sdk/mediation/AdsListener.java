package com.melravo.sdk.mediation;

/**
 * App-facing ad callbacks, per placement.
 */
public interface AdsListener {

    /**
     * The ad of the placement was clicked.
     */
    void onClicked(String placement, AdType adType, String providerName, String trackingId);

    /**
     * The ad of the placement was closed; completed tells whether the reward was granted.
     */
    void onClosed(String placement, AdType adType, String providerName, String trackingId, boolean completed);

    /**
     * A show of the placement failed.
     */
    void onFailedToShow(String placement, AdType adType, String providerName, String trackingId, AdError error);

    /**
     * The ad of the placement made an impression.
     */
    void onImpression(String placement, AdType adType, String providerName, String trackingId);

    /**
     * The ad of the placement opened.
     */
    void onOpened(String placement, AdType adType, String providerName, String trackingId);

    /**
     * The rewarded video of the placement was watched to the end.
     */
    void onRewardedVideoCompleted(String placement, String providerName, String trackingId);

    /**
     * A signal about the SDK's setup; codes in SdkSignal.
     */
    void onSdkSignal(Integer code, String message);

    /**
     * The placement became available or unavailable.
     */
    void onStateChanged(String placement, AdType adType, AdState state, String trackingId);
}
