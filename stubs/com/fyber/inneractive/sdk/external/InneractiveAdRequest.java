/**
 * Stand-in for Fyber's InneractiveAdRequest: a request for an ad of one spot.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {

    /** The spot the ad is requested for. */
    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
