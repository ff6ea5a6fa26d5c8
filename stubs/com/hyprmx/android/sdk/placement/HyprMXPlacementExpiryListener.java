/**
 * Stand-in for HyprMX's HyprMXPlacementExpiryListener: told when a loaded ad expires. The
 * stand-in's ads do not expire.
 */
package com.hyprmx.android.sdk.placement;

public interface HyprMXPlacementExpiryListener {

    void onAdExpired(Placement placement);
}
