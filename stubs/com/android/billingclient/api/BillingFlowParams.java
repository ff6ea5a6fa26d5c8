/**
 * Stand-in for Play Billing's BillingFlowParams: the product to buy and the buyer's account id.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * A builder for the parameters.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Builds BillingFlowParams.
     */
    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        /**
         * The product to buy.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * An obfuscated id of the buyer's account in the app.
         */
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            // The id is dropped here, unlike Play Billing, which keeps it and returns it in the
            // purchase's AccountIdentifiers.
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
