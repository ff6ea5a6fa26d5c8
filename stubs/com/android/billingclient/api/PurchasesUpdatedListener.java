/**
 * Stand-in for Play Billing's PurchasesUpdatedListener.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /**
     * Called on the main looper with the outcome of a purchase flow; the list may be null.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
