/*
 * Bridges the Dart channel "facebook_app_events" to the Facebook SDK's app-event logging.
 * Attaching to the engine registers this object as the channel's handler. Attaching or reattaching
 * to an activity records that activity and drops any cached logger. Each incoming call first makes
 * sure a logger exists, creating one for the current activity once the SDK reports it is
 * initialized, then dispatches by method name to a handler that calls the SDK and replies with
 * null. Until the SDK is initialized, every call is answered with success and does nothing.
 */
package fi.draneto.redecor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;
import java.util.Map;

/**
 * Native Android facebook_app_events plugin implementation.
 */
public final class FacebookAppEventsPlugin
        implements MethodCallHandler, FlutterPlugin, ActivityAware {
    /**
     * Set in onAttachedToEngine and cleared in onDetachedFromEngine.
     */
    private MethodChannel methodChannel;
    /**
     * Created lazily in onMethodCall for the current activity, and set back to null whenever the
     * activity changes so the next call builds a new one.
     */
    private AppEventsLogger logger;
    private Activity activity;

    /**
     * Facilitates a conversion from a flat map which is the only thing Flutter platform channel
     * supports, to Android Bundle object supported by android facebook sdk.
     *
     * @param parameters A map with parameters that should be attached to the event being analyzed;
     *                   possibly null.
     * @return A bundle that represents values from the map. Can return null.
     */
    private static Bundle createBundleFromMap(Map<String, Object> parameters) {
        // When the "parameters" argument is missing, null is passed through and the event is
        // logged without parameters.
        if (null == parameters) {
            return null;
        }
        Bundle bundle = new Bundle();
        // Each value is stored under its key with the Bundle setter that matches its boxed type;
        // for example {"level": 3, "mode": "hard"} becomes putInt("level", 3) and
        // putString("mode", "hard").
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            Object valueObj = entry.getValue();
            String key = entry.getKey();
            if (valueObj instanceof String) {
                String value = (String) valueObj;
                bundle.putString(key, value);
            } else if (valueObj instanceof Integer) {
                bundle.putInt(key, (int) valueObj);
            } else if (valueObj instanceof Long) {
                bundle.putLong(key, (long) valueObj);
            } else if (valueObj instanceof  Double) {
                bundle.putDouble(key, (double) valueObj);
            } else if (valueObj instanceof Boolean) {
                bundle.putBoolean(key, (boolean) valueObj);
            } else {
                // Any other type, such as a nested map or list, aborts the whole conversion, so no
                // event is logged for that call.
                throw new IllegalArgumentException(
                        "Unsupported value type: "
                                + valueObj.getClass().getCanonicalName()
                );
            }
        }
        return bundle;
    }

    private void handleActivateApp(MethodCall call, Result result) {
        // Uses the activity's Application, so an activity must be attached before this call.
        AppEventsLogger.activateApp(activity.getApplication());
        result.success(null);
    }

    private void handleClearUserData(MethodCall call, Result result) {
        AppEventsLogger.clearUserData();
        result.success(null);
    }

    private void handleDeactivateApp(MethodCall call, Result result) {
        // Acknowledges the call without calling into the SDK.
        result.success(null);
    }

    private void handleLogEvent(MethodCall call, Result result) {
        @SuppressWarnings("unchecked")
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        // Arguments arrive as a map with "name" and an optional "parameters" map.
        String name = (String) args.get("name");
        Bundle parameters = createBundleFromMap(
                (Map<String, Object>) args.get("parameters")
        );
        logger.logEvent(name, parameters);
        result.success(null);
    }

    private void handleLogPurchase(MethodCall call, Result result) {
        @SuppressWarnings("unchecked")
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        // The amount must arrive as a double and is rounded to 16 significant digits, so 9.99
        // becomes 9.990000000000000 rather than the full binary expansion of the double.
        BigDecimal amount = new BigDecimal((double) args.get("amount"), MathContext.DECIMAL64);
        // Expects an ISO 4217 code such as "EUR"; Currency.getInstance throws for codes it does
        // not know.
        Currency currency = Currency.getInstance((String) args.get("code"));
        logger.logPurchase(amount, currency);
        result.success(null);
    }

    private void handleSetUserId(MethodCall call, Result result) {
        // The whole argument is the user id string, not a map.
        String userId = (String) call.arguments;
        AppEventsLogger.setUserID(userId);
        result.success(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Dropped so that onMethodCall creates a logger tied to the newly attached activity.
        logger = null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        onAttachedToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // The logger check comes before dispatch so every handler can rely on logger. While the
        // SDK is not initialized the call returns success and logger stays null, so the next call
        // tries again.
        if (null == logger) {
            if (!FacebookSdk.isInitialized()) {
                result.success(null);
                return;
            }
            logger = AppEventsLogger.newLogger(activity);
        }
        switch (call.method) {
            case "activateApp":
                handleActivateApp(call, result);
                break;
            case "clearUserData":
                handleClearUserData(call, result);
                break;
            case "deactivateApp":
                handleDeactivateApp(call, result);
                break;
            case "logEvent":
                handleLogEvent(call, result);
                break;
            case "logPurchase":
                handleLogPurchase(call, result);
                break;
            case "setUserId":
                handleSetUserId(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // A configuration change brings a new activity instance, so the old logger is discarded
        // just as in onAttachedToActivity.
        logger = null;
    }

    private void onAttachedToEngine(Context context, BinaryMessenger messenger) {
        // The channel name must match the name the Dart side uses.
        methodChannel = new MethodChannel(messenger, "facebook_app_events");
        methodChannel.setMethodCallHandler(this);
    }
}
