/**
 * Stand-in for Play Billing's SkuDetails: a product read from its JSON (keys productId, type,
 * price, price_currency_code and, for subscriptions, subscriptionPeriod).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    /**
     * Parses the product's JSON; throws JSONException when it is not a JSON object.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    /**
     * The product id.
     */
    public String getSku() {
        return json.optString("productId");
    }

    /**
     * The product type, "inapp" or "subs".
     */
    public String getType() {
        return json.optString("type");
    }

    /**
     * The formatted price, with the currency symbol.
     */
    public String getPrice() {
        return json.optString("price");
    }

    /**
     * The ISO 4217 code of the price's currency.
     */
    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /**
     * The ISO 8601 subscription period, such as "P1M"; empty for in-app products.
     */
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    /**
     * The JSON the product was read from.
     */
    public String getOriginalJson() {
        return originalJson;
    }
}
