/**
 * Stand-in for Fyber's InneractiveUnitController: the controller that renders a spot's ad.
 */
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {

    /** The spot this controller was added to. */
    InneractiveAdSpot spot;

    /**
     * Why a shown ad could not be displayed.
     */
    public static class AdDisplayError extends Exception {
    }
}
