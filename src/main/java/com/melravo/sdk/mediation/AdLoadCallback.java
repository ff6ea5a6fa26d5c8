/*
 * Immutable carrier of one load request's auction data; its static helpers accept a null callback,
 * so callers can pass one without checking it first.
 */
package com.melravo.sdk.mediation;

import androidx.annotation.Nullable;

/**
 * Data for one load request: the auction's bid payload (ad markup) and whether the unit also
 * bids in the waterfall (hybrid setup).
 */
public class AdLoadCallback {

    private final String bidPayload;
    private final boolean waterfallBidder;

    public AdLoadCallback(String bidPayload, boolean waterfallBidder) {
        this.bidPayload = bidPayload;
        this.waterfallBidder = waterfallBidder;
    }

    /**
     * True when the unit is a waterfall bidder (hybrid setup).
     */
    public boolean isHybridSetup() {
        return waterfallBidder;
    }

    /**
     * True when the callback carries a bid payload.
     */
    public static boolean hasBidPayload(@Nullable AdLoadCallback callback) {
        // An empty string counts as no payload, so a callback built with "" behaves here like one
        // built with null.
        return callback != null && callback.bidPayload != null && !callback.bidPayload.isEmpty();
    }

    /**
     * True when there is no bid payload (no callback, or none in it).
     */
    public static boolean hasNoBidPayload(@Nullable AdLoadCallback callback) {
        return !hasBidPayload(callback);
    }

    /**
     * The bid payload, or null.
     */
    public static String getBidPayload(@Nullable AdLoadCallback callback) {
        // Returns the field as stored, so an empty payload comes back as "" even though
        // hasBidPayload is false; check hasBidPayload first.
        return callback != null ? callback.bidPayload : null;
    }
}
