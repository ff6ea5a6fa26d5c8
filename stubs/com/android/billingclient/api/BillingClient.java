/**
 * Stand-in for Play Billing's BillingClient. It connects at once (onBillingSetupFinished OK, posted
 * to the main looper) and answers product queries from the products file stubs/billing-products.json,
 * read relative to the working directory: a JSON array of SkuDetails JSON objects. It answers
 * unpaid: a purchase flow ends as canceled by the user and makes no purchase, so no purchase exists
 * unless a test adds one with {@link #addPurchaseForTesting(Purchase)}. All listeners are called on
 * the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    /**
     * The products file, relative to the working directory.
     */
    static final String PRODUCTS_FILE = "stubs/billing-products.json";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * Features this device supports; the VR ones are not supported, as this is no VR device.
     */
    private static final List<String> SUPPORTED_FEATURES =
            Arrays.asList("subscriptions", "subscriptionsUpdate", "priceChangeConfirmation");

    /**
     * The purchases that exist, by purchase token. Only addPurchaseForTesting adds to it.
     */
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * A builder for a client.
     */
    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, unlike Play Billing, which needs it to reach the
        // billing service.
        return new Builder();
    }

    /**
     * Test hook: makes the purchase exist, as if the user had bought it. Its product must be in
     * the products file, which gives its type.
     */
    public static void addPurchaseForTesting(Purchase purchase) {
        synchronized (purchases) {
            purchases.put(purchase.getPurchaseToken(), purchase);
        }
    }

    /**
     * Connects to the billing service; the listener hears onBillingSetupFinished(OK) later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    /**
     * True between the end of setup and endConnection.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Closes the connection; the client is no longer ready.
     */
    public void endConnection() {
        // A later startConnection makes this stub ready again, unlike Play Billing, whose closed
        // client cannot be reused.
        ready = false;
    }

    /**
     * OK for the features this device supports, FEATURE_NOT_SUPPORTED for others.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (SUPPORTED_FEATURES.contains(feature)) {
            return new BillingResult(OK, "");
        }
        return new BillingResult(FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /**
     * Answers with the products of the file whose id is asked for and whose type matches.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        BillingResult result;
        try {
            for (SkuDetails product : readProducts()) {
                if (product.getType().equals(params.getSkuType())
                        && params.getSkusList() != null && params.getSkusList().contains(product.getSku())) {
                    found.add(product);
                }
            }
            result = new BillingResult(OK, "");
        } catch (IOException | JSONException e) {
            result = new BillingResult(ERROR, "Cannot read " + PRODUCTS_FILE + ": " + e);
        }
        BillingResult answer = result;
        handler.post(() -> responseListener.onSkuDetailsResponse(answer, found));
    }

    /**
     * Shows the purchase flow, which the user leaves without paying: the purchases listener hears
     * USER_CANCELED with no purchases. Returns OK, as the flow was shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult result = disconnected();
            handler.post(() -> listener.onPurchasesUpdated(result, null));
            return result;
        }
        String sku = params.getSkuDetails() != null ? params.getSkuDetails().getSku() : null;
        handler.post(() -> listener.onPurchasesUpdated(
                new BillingResult(USER_CANCELED, "The user canceled the purchase of " + sku), null));
        return new BillingResult(OK, "");
    }

    /**
     * Answers OK with the existing purchases of the asked type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        BillingResult result;
        try {
            Map<String, String> types = new LinkedHashMap<>();
            for (SkuDetails product : readProducts()) {
                types.put(product.getSku(), product.getType());
            }
            synchronized (purchases) {
                for (Purchase purchase : purchases.values()) {
                    List<String> products = purchase.getProducts();
                    if (!products.isEmpty() && params.getProductType() != null
                            && params.getProductType().equals(types.get(products.get(0)))) {
                        owned.add(purchase);
                    }
                }
            }
            result = new BillingResult(OK, "");
        } catch (IOException | JSONException e) {
            result = new BillingResult(ERROR, "Cannot read " + PRODUCTS_FILE + ": " + e);
        }
        BillingResult answer = result;
        handler.post(() -> responseListener.onQueryPurchasesResponse(answer, owned));
    }

    /**
     * Acknowledges an existing purchase (OK); ITEM_NOT_OWNED for a token of no purchase.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        String token = params.getPurchaseToken();
        BillingResult result;
        synchronized (purchases) {
            Purchase purchase = purchases.get(token);
            if (purchase == null) {
                result = notOwned(token);
            } else {
                purchases.put(token, purchase.acknowledged());
                result = new BillingResult(OK, "");
            }
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Consumes an existing purchase, which then no longer exists (OK); ITEM_NOT_OWNED for a token
     * of no purchase.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            handler.post(() -> responseListener.onConsumeResponse(disconnected(), token));
            return;
        }
        BillingResult result;
        synchronized (purchases) {
            result = purchases.remove(token) == null ? notOwned(token) : new BillingResult(OK, "");
        }
        handler.post(() -> responseListener.onConsumeResponse(result, token));
    }

    /**
     * The products of the products file.
     */
    private static List<SkuDetails> readProducts() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(PRODUCTS_FILE)), StandardCharsets.UTF_8);
        JSONArray array = new JSONArray(text);
        List<SkuDetails> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject product = array.getJSONObject(i);
            products.add(new SkuDetails(product.toString()));
        }
        return products;
    }

    private static BillingResult disconnected() {
        return new BillingResult(SERVICE_DISCONNECTED, "Not connected to the billing service; call startConnection");
    }

    private static BillingResult notOwned(String token) {
        return new BillingResult(ITEM_NOT_OWNED, "No purchase has the token " + token);
    }

    /**
     * Builds a BillingClient.
     */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * The listener that hears the outcome of purchase flows.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Allows pending purchases (the stand-in makes none).
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases here, unlike Play Billing,
         * whose build throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
