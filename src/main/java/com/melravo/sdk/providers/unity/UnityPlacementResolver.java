/*
 * Derives a Unity placement id from a unit id that may carry a game-id prefix.
 */
package com.melravo.sdk.providers.unity;

/**
 * Resolves a Unity unit id from the mediation instructions to the Unity placement id.
 */
public abstract class UnityPlacementResolver {

    /**
     * A unit id of the form "gameId:placementId" gives the part after the first colon, so
     * "1234:rewardedVideo" gives "rewardedVideo". A unit id without a colon is the placement id
     * itself.
     */
    public static String toPlacementId(String unitId) {
        int separator = unitId.indexOf(':');
        // Only the first colon splits, so "1:a:b" gives "a:b". A null unit id throws
        // NullPointerException.
        return separator < 0 ? unitId : unitId.substring(separator + 1);
    }
}
