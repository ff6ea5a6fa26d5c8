/**
 * Stand-in for Play Billing's Purchase: a purchase read from its JSON. Keys: productId (or a
 * productIds array), purchaseToken, orderId, purchaseState (1 purchased, 2 pending; 1 when absent),
 * acknowledged, autoRenewing, obfuscatedAccountId. The billing stand-in makes no purchases; a test
 * adds one with {@link BillingClient#addPurchaseForTesting(Purchase)}.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {

    private static final int PURCHASED = 1;

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /**
     * Parses the purchase's JSON; throws JSONException when it is not a JSON object.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * This purchase with "acknowledged" set to true.
     */
    Purchase acknowledged() {
        try {
            return new Purchase(new JSONObject(originalJson).put("acknowledged", true).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ids of the products bought.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    /**
     * The purchase state: 1 purchased, 2 pending.
     */
    public int getPurchaseState() {
        // Returns the stored number as is, unlike Play Billing, which reads 4 in the JSON as
        // pending (2) and any other value as purchased (1).
        return json.optInt("purchaseState", PURCHASED);
    }

    /**
     * The token that identifies the purchase.
     */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * The account id given to the purchase flow, or null when none was given.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        return accountId == null ? null : new AccountIdentifiers(accountId);
    }

    /**
     * True when the subscription renews by itself.
     */
    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    /**
     * The signature of the purchase's JSON.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * The JSON the purchase was read from.
     */
    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * The order id, or null when the JSON has none.
     */
    public String getOrderId() {
        return json.optString("orderId", null);
    }

    /**
     * True once the purchase has been acknowledged.
     */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }
}
