/*
 * A host-side callback surface where every argument is a string, boolean or boxed int, so no SDK
 * types cross into the game engine. Implementations receive one call per SDK ad event.
 */
package com.melravo.sdk.unity;

/**
 * Implemented by the game-engine host to receive the SDK's ad callbacks, in the order the SDK's
 * AdsListener gives them. Ad types, states and errors arrive as their names.
 */
public interface PamUnityPluginListener {

    void onClicked(String placement, String type, String provider, String trackingId);

    void onClosed(String placement, String type, String provider, String trackingId, boolean completed);

    void onFailedToShow(String placement, String type, String provider, String trackingId, String error);

    void onImpression(String placement, String type, String provider, String trackingId);

    void onOpened(String placement, String type, String provider, String trackingId);

    /**
     * Carries no type argument, unlike the other ad callbacks.
     */
    void onRewardedVideoCompleted(String placement, String provider, String trackingId);

    /**
     * The event type is a boxed Integer, so implementations should not unbox it without a null
     * check.
     */
    void onSdkSignal(Integer event, String message);

    /**
     * A placement's availability changed; status is the AdState name.
     */
    void onStatusChange(String placement, String type, String status, String trackingId);
}
