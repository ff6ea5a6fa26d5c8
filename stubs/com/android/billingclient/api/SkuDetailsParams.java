/**
 * Stand-in for Play Billing's SkuDetailsParams: the product ids and the product type to look up.
 */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {

    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    /**
     * A builder for the parameters.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    String getSkuType() {
        return skuType;
    }

    /**
     * Builds SkuDetailsParams.
     */
    public static final class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        /**
         * The product ids to look up.
         */
        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        /**
         * The product type, "inapp" or "subs".
         */
        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
