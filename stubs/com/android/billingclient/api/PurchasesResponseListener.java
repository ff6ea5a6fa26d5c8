/**
 * Stand-in for Play Billing's PurchasesResponseListener.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    /**
     * Called on the main looper with the purchases owned.
     */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
