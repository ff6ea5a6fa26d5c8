/*
 * Connects a Flutter method channel to the Google Play Billing client. Dart calls arrive in
 * onMethodCall and are passed on to the BillingClient, and every reply goes back through a
 * MethodResultWrapper as plain maps and lists. Purchase updates and connection state changes are
 * pushed to Dart unprompted through invokeMethod, which posts onto the main looper. Engine
 * attachment creates the channel and stores the application context, and activity attachment
 * builds the client once. So an activity must be attached and startConnection called before
 * billing calls will work, and the activity-bound calls use whichever activity is currently
 * stored.
 */
package com.melravo.inapppurchases.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import fi.draneto.redecor.MethodResultWrapper;

public class BillingClientPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

  private static final String TAG = "BillingClientPlugin";
  /**
   * The Dart side must open a MethodChannel with this exact name for its calls to reach
   * onMethodCall.
   */
  private static final String CHANNEL_ID = "in_app_purchases_googleplay";
  private static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
  /**
   * openPaymentSettings fills the {0} and {1} placeholders; for example, sku "gold" and package
   * "com.x" give the subscriptions URL followed by ?sku=gold&package=com.x.
   */
  private static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = PLAY_STORE_SUBSCRIPTION_URL + "?sku={0}&package={1}";

  /**
   * Stops a second activity attach from building a second client; it stays false when building
   * throws, so the next attach tries again.
   */
  private boolean initialized = false;

  private Activity activity;
  private Context applicationContext;
  /**
   * MethodChannel calls must run on the platform main thread, so every push to Dart goes through
   * this handler.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private MethodChannel methodChannel;
  private BillingClient client;

  /**
   * Receives the outcome of launchBillingFlow and any other purchase changes and forwards them as
   * an "onPurchasesUpdated" map; a null purchase list arrives in Dart as an empty list.
   */
  private final PurchasesUpdatedListener purchaseListener =
      new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
            BillingResult billingResult, List<Purchase> purchases) {
          Log.d(TAG, "onPurchasesUpdated, list: " + (purchases != null ? purchases.size() : "(null)") + ", code: " + billingResult.getResponseCode());

          Map<String, Object> arguments = new HashMap<>();
          arguments.put("billingResult", billingResultToObject(billingResult));
          arguments.put("purchaseList", purchasesToObject(purchases));
          invokeMethod("onPurchasesUpdated", arguments);
        }
      };

  /**
   * Passed to startConnection; a disconnect is sent with null arguments, and setup completion is
   * sent with its billing result map.
   */
  private final BillingClientStateListener stateListener = new BillingClientStateListener() {
    @Override
    public void onBillingServiceDisconnected() {
      Log.d(TAG, "onBillingServiceDisconnected");
      invokeMethod("onBillingServiceDisconnected", null);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
      Log.d(TAG, "onBillingSetupFinished, code: " + billingResult.getResponseCode());
      invokeMethod("onBillingSetupFinished", billingResultToObject(billingResult));
    }
  };

  /**
   * Uses the default locale, so "USD" gives "$" in a US locale; a null or unknown code throws
   * inside getInstance and ends up as the empty string.
   */
  public static String getCurrencySymbol(String currencyCode) {
    try {
      return Currency.getInstance(currencyCode).getSymbol();
    } catch (Exception ex) {
      Log.w(TAG, "Failed to parse Currency Code", ex);
      return "";
    }
  }

  /**
   * The two-entry shape built here is the billingResult value in every reply and push that reports
   * a billing result.
   */
  public Map<String, Object> billingResultToObject(BillingResult result) {
    Map<String, Object> billingResultMap = new HashMap<>();
    billingResultMap.put("responseCode", result.getResponseCode());
    billingResultMap.put("debugMessage", result.getDebugMessage());
    return billingResultMap;
  }

  /**
   * Builds the client with the activity as its context and purchaseListener as its update sink; on
   * an exception only a warning is logged, and client stays unset.
   */
  public void initialize(@NonNull Activity activity) {
    if (initialized) {
      Log.d(TAG, "Plugin already initialized");
      return;
    }

    try {
      Log.d(TAG, "Initialize plugin");
      client = BillingClient.newBuilder(activity)
        .setListener(purchaseListener)
        .enablePendingPurchases()
        .build();
      initialized = true;
    } catch (Exception e) {
      Log.w(TAG, "Could not create BillingClient");
    }
  }

  /**
   * The channel is checked when the posted task runs, not when it is posted, so a detach in
   * between drops the message; the null callback means Dart's reply is ignored.
   */
  public void invokeMethod(String method, Object args) {
    handler.post(() -> {
      if (methodChannel != null) {
        methodChannel.invokeMethod(method, args, null);
      } else {
        Log.w(TAG, "Plugin is not attached to flutter activity");
      }
    });
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    activity = binding.getActivity();
    initialize(activity);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    onAttachedToEngine(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    Log.d(TAG, "onDetachedFromEngine");
    applicationContext = null;
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    MethodResultWrapper wrapper = new MethodResultWrapper(result, methodChannel);
    switch (call.method) {
      case "startConnection":
        Log.d(TAG, "Start connection");
        // Answers true as soon as the request is made; whether setup succeeded reaches Dart later
        // through onBillingSetupFinished.
        client.startConnection(stateListener);
        wrapper.success(true);
        break;

      case "isReady":
        boolean isReady = client.isReady();
        Log.d(TAG, "isReady: " + isReady);
        wrapper.success(isReady);
        break;

      case "querySkuDetailsAsync":
        Log.d(TAG, "querySkuDetailsAsync");

        // Both values come straight from the call's arguments, with skuType as a billing SKU type
        // string such as inapp or subs.
        final List<String> skuList = call.argument("skuList");
        final String skuType = call.argument("skuType");
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(),
          new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(
                BillingResult billingResult,
                List<SkuDetails> skuDetailsList) {
              Map<String, Object> arguments = new HashMap<>();
              List<Object> skuDetailsResponse = new ArrayList<>();

              arguments.put("billingResult", billingResultToObject(billingResult));
              // A null list still produces an empty skuDetails list, so Dart always gets the key.
              if (skuDetailsList != null) {
                for (int i = 0; i < skuDetailsList.size(); ++i) {
                  SkuDetails skuDetail = skuDetailsList.get(i);

                  Map<String, Object> skuDetailMap = new HashMap<>();
                  skuDetailMap.put("sku", skuDetail.getSku());
                  skuDetailMap.put("type", skuDetail.getType());
                  skuDetailMap.put("priceCurrencyCode", skuDetail.getPriceCurrencyCode());
                  skuDetailMap.put("price", skuDetail.getPrice());
                  skuDetailMap.put("originalJson", skuDetail.getOriginalJson());
                  skuDetailMap.put("subscriptionPeriod", skuDetail.getSubscriptionPeriod());
                  // Empty string when the currency code is not recognised (see getCurrencySymbol).
                  skuDetailMap.put("currencySymbol", getCurrencySymbol(skuDetail.getPriceCurrencyCode()));

                  skuDetailsResponse.add(skuDetailMap);
                }
              }
              arguments.put("skuDetails", skuDetailsResponse);
              wrapper.success(arguments);
            }
          });

        break;

      case "isFeatureSupported":
        Log.d(TAG, "isFeatureSupported");

        final String feature = call.argument("feature");
        // The feature string is passed through unchanged, and support is reported by the
        // responseCode of the returned map.
        wrapper.success(billingResultToObject(client.isFeatureSupported(feature)));

        break;

      case "endConnection":
        Log.d(TAG, "Start connection");
        // Answers true whatever state the connection was in.
        client.endConnection();
        wrapper.success(true);
        break;

      case "launchBillingFlow":
        Log.d(TAG, "launchBillingFlow");
        try {
          // The value must be SkuDetails JSON, such as the originalJson returned by
          // querySkuDetailsAsync; the constructor throws JSONException when it is malformed, and
          // that turns into the error reply below.
          final String skuDetailsString = call.argument("skuDetails");
          final SkuDetails skuDetails = new SkuDetails(skuDetailsString);
          final String userId = call.argument("obfuscatedAccountId");

          BillingFlowParams.Builder builder =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails);
          // A null or empty account id is left off the flow parameters rather than sent as blank.
          if (userId != null && !userId.isEmpty()) {
            builder.setObfuscatedAccountId(userId);
          }
          BillingFlowParams flowParams = builder.build();
          // The BillingResult from launching is discarded, and true only means the flow was
          // started; the purchase outcome arrives through purchaseListener.
          client.launchBillingFlow(activity, flowParams);
          wrapper.success(true);
        } catch (JSONException ex) {
          Log.w(TAG, "cannot build sku details from JSON for billing flow", ex);
          wrapper.error("BillingClientPlugin", "cannot build sku details from JSON for billing flow", ex.toString());
        }
        break;

      case "queryPurchasesAsync":
        Log.d(TAG, "queryPurchasesAsync");

        final String skuTypeQuery = call.argument("skuType");
        // The skuType argument is used as the product type of the query.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuTypeQuery).build(),
          new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
              Map<String, Object> arguments = new HashMap<>();
              arguments.put("billingResult", billingResultToObject(billingResult));
              arguments.put("purchaseList", purchasesToObject(purchases));
              wrapper.success(arguments);
            }
          }
        );
        break;

      case "acknowledgePurchaseAsync":
        Log.d(TAG, "acknowledgePurchaseAsync");

        final String purchaseTokenBody = call.argument("purchaseToken");
        // Replies with only the billing result map; the token is not echoed back.
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseTokenBody).build(), new AcknowledgePurchaseResponseListener() {
          @Override
          public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            wrapper.success(billingResultToObject(billingResult));
          }
        });
        break;

      case "consumeAsync":
        Log.d(TAG, "consumeAsync");

        final String purchaseToken = call.argument("purchaseToken");
        // Unlike acknowledgement, the reply also carries the token the listener reports, so Dart
        // can match it to the purchase.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
          @Override
          public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("billingResult", billingResultToObject(billingResult));
            arguments.put("purchaseToken", purchaseToken);
            wrapper.success(arguments);
          }
        });
        break;

      case "openPaymentSettings":
        Log.d(TAG, "Open payment settings");
        final String sku = call.argument("sku");
        openPaymentSettings(sku, wrapper);
        break;

      default:
        Log.w(TAG, "Not implemented: " + call.method);
        wrapper.notImplemented();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // Only the activity is refreshed after a configuration change, because the client from the
    // first attach is kept.
    activity = binding.getActivity();
  }

  /**
   * Without a sku, the general subscriptions page opens. Any exception, such as a null activity or
   * no app able to handle the view intent, is caught and sent back as an error reply.
   */
  public void openPaymentSettings(@Nullable String sku, MethodResultWrapper wrapper) {
    try {
      final String subscriptionUrl;
      if (sku != null) {
        subscriptionUrl = PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL
          .replaceFirst("\\{0}", sku)
          .replaceFirst("\\{1}", applicationContext.getPackageName());
      } else {
        subscriptionUrl = PLAY_STORE_SUBSCRIPTION_URL;
      }

      Intent payment = new Intent(Intent.ACTION_VIEW);
      payment.setData(Uri.parse(subscriptionUrl));
      activity.startActivity(payment);
      wrapper.success(true);
    } catch (Exception e) {
      Log.e(TAG, "Open payment settings failed");
      wrapper.error(TAG, "Amazon open payment settings failed", null);
    }
  }

  @NonNull
  public List<Object> purchasesToObject(@Nullable List<Purchase> purchaseList) {
    List<Object> purchases = new ArrayList<>();
    if (purchaseList != null) {
      for (int ii = 0; ii < purchaseList.size(); ++ii) {
        Purchase purchase = purchaseList.get(ii);
        Map<String, Object> purchaseMap = new HashMap<>();
        purchaseMap.put("skus", purchase.getProducts());
        purchaseMap.put("purchaseState", purchase.getPurchaseState());
        purchaseMap.put("purchaseToken", purchase.getPurchaseToken());
        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
          purchaseMap.put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId());
        }
        purchaseMap.put("isAutoRenewing", purchase.isAutoRenewing());
        purchaseMap.put("signature", purchase.getSignature());
        purchaseMap.put("originalJson", purchase.getOriginalJson());
        purchaseMap.put("orderId", purchase.getOrderId());
        purchaseMap.put("isAcknowledged", purchase.isAcknowledged());
        purchases.add(purchaseMap);
      }
    }
    return purchases;
  }

  /**
   * Runs before any activity attach, so the channel exists before the client is built.
   */
  private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
    Log.d(TAG, "onAttachedToEngine");
    this.applicationContext = applicationContext;
    methodChannel = new MethodChannel(messenger, CHANNEL_ID);
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromActivity() {
    // Until an activity attaches again, launchBillingFlow and openPaymentSettings have no activity
    // to use.
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Cleared until onReattachedToActivityForConfigChanges supplies the new activity.
    activity = null;
  }
}
