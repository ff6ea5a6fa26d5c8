/**
 * Stand-in for Play Billing's ConsumeParams: the token of the purchase to be consumed.
 */
package com.android.billingclient.api;

public final class ConsumeParams {

    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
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
     * Builds ConsumeParams.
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

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
