/**
 * Stand-in for Fyber's InneractiveAdSpot: one ad slot with its unit controller. Every request is
 * filled; the request listener hears of it later on the main looper, and the spot stays ready
 * until its ad is shown or the spot is destroyed. The spot keeps the spot id of its latest request.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

public class InneractiveAdSpot {

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private volatile boolean ready;
    /** The spot id of the latest request. */
    volatile String spotId;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        this.unitController = controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        spotId = request.spotId;
        // Never fails here, so onInneractiveFailedAdRequest is never called; Fyber's SDK reports
        // failures such as NO_FILL through it.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (requestListener != null) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    /**
     * The controller that renders the filled ad.
     */
    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public boolean isReady() {
        return ready;
    }

    void markShown() {
        ready = false;
    }

    /**
     * Drops the spot: it is no longer ready, and its request listener hears nothing more.
     */
    public void destroy() {
        ready = false;
        requestListener = null;
    }

    public interface RequestListener {

        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
