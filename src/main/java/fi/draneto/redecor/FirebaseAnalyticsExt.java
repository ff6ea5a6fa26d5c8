/*
 * Adds a "getAppInstanceId" method on the "firebase_analytics_ext" channel that returns the
 * Firebase Analytics app instance id to Dart. Attaching to the engine stores the application
 * context and registers the handler; detaching clears both. The reply is sent later from the
 * task's completion listener, so onMethodCall returns before Dart receives the id.
 */
package fi.draneto.redecor;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Extend Firebase Analytics plugin with new methods.
 */
public class FirebaseAnalyticsExt implements MethodChannel.MethodCallHandler, FlutterPlugin {
    /**
     * Needed by FirebaseAnalytics.getInstance; null after detaching from the engine.
     */
    private Context applicationContext;
    private MethodChannel methodChannel;
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        onAttachedToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        applicationContext = null;
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getAppInstanceId":
                // When the task finishes, the listener replies exactly once, with either the id or
                // null, so the Dart call completes in both cases.
                FirebaseAnalytics.getInstance(applicationContext)
                        .getAppInstanceId()
                        .addOnCompleteListener((Task<String> task) -> {
                            if (task.isSuccessful()) {
                                result.success(task.getResult());
                            } else {
                                // Success, because even a "null" app instance id, should be reported back to Dart.
                                result.success(null);
                            }
                        });
                break;
            default:
                // Any other method name is reported as not implemented.
                result.notImplemented();
        }
    }

    private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
        // Saved so that later calls can reach FirebaseAnalytics without an activity.
        this.applicationContext = applicationContext;
        methodChannel = new MethodChannel(messenger, "firebase_analytics_ext");
        methodChannel.setMethodCallHandler(this);
    }
}
