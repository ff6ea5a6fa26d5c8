/*
 * Exercises the Google Play billing channel from the Dart side: connecting, listing products, a
 * purchase flow, opening payment settings, and listing, acknowledging and consuming purchases.
 * Replies are compared as whole maps. Calls the plugin makes back to Dart are compared as strings,
 * so the printing order of the maps inside them matters. Every test starts connected, with the
 * setup callback already checked and removed from dartCalls.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingClientPluginTest {
    private static final String CHANNEL = "in_app_purchases_googleplay";
    /**
     * The billingResult of a successful operation: response code 0 with an empty message.
     */
    private static final Map<String, Object> OK = billingResult(0, "");

    private DartRecorder dart;

    /** A billingResult map, filled in the plugin's order so that it prints the same. */
    private static Map<String, Object> billingResult(int responseCode, String debugMessage) {
        // A HashMap is used because Map.of has no fixed iteration order. The expected dartCalls
        // strings embed this map's toString.
        Map<String, Object> result = new HashMap<>();
        result.put("responseCode", responseCode);
        result.put("debugMessage", debugMessage);
        return result;
    }

    private DartRecorder.Reply call(String method, Object arguments) {
        return dart.callAndWait(CHANNEL, method, arguments);
    }

    private Object ok(String method, Object arguments) {
        DartRecorder.Reply reply = call(method, arguments);
        assertEquals(method, "success", reply.kind);
        return reply.value;
    }

    /** Starts the activity and connects; the setup's end is sent to Dart. */
    @Before
    public void connect() {
        dart = new DartRecorder(MainActivityTest.startMainActivity());
        // startConnection answers true at once. The end of setup arrives later as a call to Dart,
        // hence the wait.
        assertEquals(true, ok("startConnection", null));
        DartRecorder.await(() -> !dart.dartCalls.isEmpty(), 5_000);
        assertEquals(List.of(CHANNEL + " onBillingSetupFinished " + OK), dart.dartCalls);
        // Cleared so that each test sees only the calls it causes itself.
        dart.dartCalls.clear();
    }

    @Test
    public void productsAreListedAndAPurchaseFlowEndsUnpaid() {
        assertEquals(true, ok("isReady", null));
        assertEquals(OK, ok("isFeatureSupported", Map.of("feature", "subscriptions")));

        // Two product ids are asked for, and they come back in the order asked.
        Map<?, ?> found = (Map<?, ?>) ok("querySkuDetailsAsync", Map.of("skuList", List.of("coins_small", "coins_large"), "skuType", "inapp"));
        assertEquals(OK, found.get("billingResult"));
        List<?> products = (List<?>) found.get("skuDetails");
        assertEquals(2, products.size());
        Map<?, ?> small = (Map<?, ?>) products.get(0);
        // originalJson is taken from the reply itself, so the check needs it to be present but
        // compares every other field exactly.
        assertEquals(Map.of("sku", "coins_small", "type", "inapp", "price", "$0.99", "priceCurrencyCode", "USD",
                "subscriptionPeriod", "", "currencySymbol", Currency.getInstance("USD").getSymbol(),
                "originalJson", small.get("originalJson")), small);
        assertEquals("coins_large", ((Map<?, ?>) products.get(1)).get("sku"));

        // The flow is launched with the product's originalJson. Its outcome comes back later
        // through onPurchasesUpdated.
        assertEquals(true, ok("launchBillingFlow", Map.of("skuDetails", small.get("originalJson"), "obfuscatedAccountId", "acc-1")));
        DartRecorder.await(() -> !dart.dartCalls.isEmpty(), 5_000);
        Map<String, Object> update = new HashMap<>();
        // The update carries response code 1, the user cancelled, with an empty purchase list.
        update.put("billingResult", billingResult(1, "The user canceled the purchase of coins_small"));
        update.put("purchaseList", List.of());
        assertEquals(List.of(CHANNEL + " onPurchasesUpdated " + update), dart.dartCalls);

        assertEquals(true, ok("openPaymentSettings", Map.of("sku", "vip_monthly")));
        // The started intent opens the Play subscriptions page for the given sku and this app's
        // package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_monthly&package=fi.draneto.redecor",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(true, ok("endConnection", null));
        assertEquals(false, ok("isReady", null));
    }

    @Test
    public void badProductJsonAndUnknownMethodsAreRefused() {
        // A skuDetails value that is not JSON gives an error whose code is the plugin's name, and
        // nothing is sent to Dart.
        DartRecorder.Reply reply = call("launchBillingFlow", Map.of("skuDetails", "not json"));
        assertEquals("error", reply.kind);
        assertEquals("BillingClientPlugin", reply.value);
        assertEquals("notImplemented", call("refund", null).kind);
        assertEquals(List.of(), dart.dartCalls);
    }

    @Test
    public void purchasesAreListedAcknowledgedAndConsumedByToken() throws Exception {
        Map<String, Object> inapp = Map.of("skuType", "inapp");
        assertEquals(Map.of("billingResult", OK, "purchaseList", List.of()), ok("queryPurchasesAsync", inapp));

        String json = "{\"productId\":\"coins_small\",\"purchaseToken\":\"tok-1\",\"orderId\":\"GPA.1\",\"purchaseState\":1,"
                + "\"acknowledged\":false,\"autoRenewing\":false,\"obfuscatedAccountId\":\"acc-1\"}";
        // A purchase added to the test billing client then shows up in the query, with its JSON
        // fields mapped to the plugin's keys. For example, productId becomes a skus list with one
        // item.
        BillingClient.addPurchaseForTesting(new Purchase(json, "sig"));
        Map<String, Object> purchase = new HashMap<>(Map.of("skus", List.of("coins_small"), "purchaseState", 1,
                "purchaseToken", "tok-1", "obfuscatedAccountId", "acc-1", "isAutoRenewing", false, "signature", "sig",
                "originalJson", json, "orderId", "GPA.1", "isAcknowledged", false));
        assertEquals(Map.of("billingResult", OK, "purchaseList", List.of(purchase)), ok("queryPurchasesAsync", inapp));

        assertEquals(OK, ok("acknowledgePurchaseAsync", Map.of("purchaseToken", "tok-1")));
        // consumeAsync answers with the consumed token alongside the result.
        assertEquals(Map.of("billingResult", OK, "purchaseToken", "tok-1"), ok("consumeAsync", Map.of("purchaseToken", "tok-1")));
    }
}
