/**
 * Stand-in for Play Billing's BillingClientStateListener.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    /**
     * Called when the connection to the billing service is lost.
     */
    void onBillingServiceDisconnected();

    /**
     * Called on the main looper when the connection set up by startConnection is ready or failed.
     */
    void onBillingSetupFinished(BillingResult billingResult);
}
