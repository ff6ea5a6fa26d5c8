/**
 * Stand-in for Play Billing's AcknowledgePurchaseParams: the token of the purchase to be acknowledged.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * A builder for the parameters.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builds AcknowledgePurchaseParams.
     */
    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        /**
         * The token of the purchase.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds with a null token here; Play Billing's build throws IllegalArgumentException
         * instead.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
