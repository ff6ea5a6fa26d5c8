/*
 * Answers "getExitReason" on the "rdc_exit_info" channel with the reason code and timestamp of the
 * most recent recorded process exit for this package. On older Android versions, with no activity
 * service or with no record, both values are 0. A thrown exception becomes an EXIT_REASON_ERROR
 * error.
 */
package fi.draneto.redecor;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public final class ExitReasonPlugin
  implements MethodChannel.MethodCallHandler, FlutterPlugin {
  private static final String channelName = "rdc_exit_info";
  private MethodChannel methodChannel;
  private Context applicationContext;

  private ApplicationExitInfo getExitReason(Context context) {
    // ApplicationExitInfo exists only from Android 11 (API 30), so earlier versions report
    // nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return null;
    }

    ActivityManager activityManager =
      (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    if (activityManager != null) {
      // A pid of 0 selects every process of the package, and maxNum 1 keeps only the latest
      // record.
      List<ApplicationExitInfo> exitInfoList = activityManager
                                               .getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);

      if (!exitInfoList.isEmpty()) {
        return exitInfoList.get(0);
      }
    }

    return null;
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
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getExitReason": {
        try {
          ApplicationExitInfo exitInfo = getExitReason(applicationContext);
          // Reason codes are ApplicationExitInfo REASON_* constants; the default 0 equals
          // REASON_UNKNOWN, so "no record" and "unknown reason" look the same to Dart.
          result.success(PairMapFactory.pairsToMap(
            "app_exit_reason", exitInfo != null ? exitInfo.getReason() : 0,
            "app_exit_timestamp", exitInfo != null ? exitInfo.getTimestamp() : 0L
          ));
        } catch (Exception e) {
          result.error("EXIT_REASON_ERROR", "Failed to get exit reason", null);
        }
        break;
      }
      default:
        // Any other method name is reported as not implemented, so the Dart caller gets a
        // MissingPluginException.
        result.notImplemented();
    }
  }

  private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
    this.applicationContext = applicationContext;
    methodChannel = new MethodChannel(messenger, channelName);
    methodChannel.setMethodCallHandler(this);
  }
}
