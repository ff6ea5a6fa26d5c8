/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    /**
     * Called on the main looper with the outcome of an acknowledgement.
     */
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
