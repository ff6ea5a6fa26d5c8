/*
 * Handles requests for the READ_MEDIA_IMAGES permission from Dart over the
 * "redecor.permissions/methods" channel and reports outcomes back by invoking Dart methods on the
 * same channel. onMethodCall either tells Dart that the permission is already granted, asks Dart
 * to show a rationale, or starts the system permission request, and replies success in all three
 * cases. The grant result reaches Dart only when onRequestPermissionsResult is called with request
 * code 1. The plugin can be set up through the v2 embedding callbacks or through the v1
 * registerWith path, and both need an attached activity.
 */
package fi.draneto.redecor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Native Android redecor.permissions plugin implementation.
 */
public class PermissionsNativePlugin implements MethodCallHandler, FlutterPlugin, ActivityAware {
    /**
     * Must match the channel name used by the Dart side.
     */
    private static final String PermissionsChannelName = "redecor.permissions/methods";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int READ_MEDIA_IMAGES_REUQEST_CODE = 1;

    /**
     * Stored on engine attachment, but onMethodCall takes its context from the activity instead.
     */
    private Context applicationContext;
    private Activity activity;
    private MethodChannel methodChannel;

    // for old Embedding v1
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // onMethodCall depends on an activity, so the registrar's activity is kept.
        PermissionsNativePlugin plugin = new PermissionsNativePlugin();
        plugin.activity = registrar.activity();
        plugin.onAttachedToEngine(registrar.context(), registrar.messenger());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        onAttachedToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        applicationContext = null;
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Requires an attached activity, which also supplies the context for the permission check.
        Context applicationContext = activity.getApplicationContext();
        switch (call.method) {
            case "requestReadMediaImagesPermission":
                // Check Android permission is granted or not.
                if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    Boolean wasAlreadyGranted = true;
                    // Dart learns the outcome from this channel call, not from the result.
                    methodChannel.invokeMethod("permissionWasAlreadyGranted", wasAlreadyGranted);
                } else {
                    //if should show "Why do We need Permissions?" dialog
                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                        // Starts the system dialog, whose outcome arrives later through
                        // onRequestPermissionsResult.
                        activity.requestPermissions(
                                new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                READ_MEDIA_IMAGES_REUQEST_CODE
                        );
                    } else {
                        // let the Dart side show the rationale
                        methodChannel.invokeMethod("shouldShowRationale", null);
                    }
                }
                // Success is sent on every branch, so the Dart future completes before the
                // permission outcome is known.
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Forwards the grant result for request code 1 to Dart as a boolean and ignores other request
     * codes.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_MEDIA_IMAGES_REUQEST_CODE:
                // Android delivers an empty grantResults array when the request is cancelled, and
                // in that case nothing is sent to Dart.
                if (requestCode == READ_MEDIA_IMAGES_REUQEST_CODE && grantResults.length > 0) {
                    // Only the first entry is read, because the request asks for a single
                    // permission.
                    Boolean isGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    methodChannel.invokeMethod("mediaPermissionRequestResult", isGranted);
                }
                break;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Cleared when the plugin is detached from the activity; a config change's detach leaves
        // it in place until the reattach replaces it.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // onMethodCall needs an activity to be attached again after this.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Shared by the v2 onAttachedToEngine and the v1 registerWith path.
     */
    private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
        this.applicationContext = applicationContext;
        methodChannel = new MethodChannel(messenger, PermissionsChannelName);
        methodChannel.setMethodCallHandler(this);
    }
}
