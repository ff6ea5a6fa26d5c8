/*
 * Flutter plugin on the "storage_space" channel. It answers "getDiskSpaceInfo" with the free and
 * total byte counts of the data directory, and any other method with notImplemented.
 */
package fi.draneto.redecor;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class StorageSpacePlugin implements
    MethodChannel.MethodCallHandler,
    FlutterPlugin {
  private static final String channelName = "storage_space";

  private MethodChannel methodChannel;

  private long getFreeSpace() {
    // getAvailableBytes counts only the bytes the app can use, so it can be less than the free
    // bytes that include reserved blocks. A new StatFs is built on each call, so free and total
    // come from separate readings.
    return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
  }

  private long getTotalSpace() {
    return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getDiskSpaceInfo":
        // The reply maps "free" and "total" to the byte counts, which are boxed as Long.
        result.success(KeyValueMaps.mapOfPairs("free", getFreeSpace(), "total", getTotalSpace()));
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull final FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    onAttachedToEngine(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
  }

  /**
   * Expects onAttachedToEngine to have set methodChannel first.
   */
  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
  }

  private void onAttachedToEngine(Context context, BinaryMessenger messenger) {
    methodChannel = new MethodChannel(messenger, channelName);
    methodChannel.setMethodCallHandler(this);

  }
}
