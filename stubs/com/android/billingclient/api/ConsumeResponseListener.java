/**
 * Stand-in for Play Billing's ConsumeResponseListener.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    /**
     * Called on the main looper with the outcome of a consumption and the token it was for.
     */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
