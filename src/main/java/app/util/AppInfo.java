/*
 * Static helpers that read package metadata, report the primary ABI, post work to the main looper
 * and generate UUIDs. The metadata, ABI and UUID helpers return a fallback value instead of
 * throwing. abi is computed once, when the class is initialized.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melravo.sdk.common.HandledExceptionKeys;

import java.util.Random;
import java.util.UUID;

public abstract class AppInfo {
    public static final String abi = getPrimaryAbi();

    /**
     * Any Throwable, including the NullPointerException from a null context, yields an empty
     * string.
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        }catch (Throwable e){
            return "";
        }
    }

    /**
     * Looks up this package's PackageInfo with flags 0 and returns 0 on any failure, such as the
     * name not being found.
     */
    public static int getVersionCode(Context context){
        try {
            PackageManager  packageManager = context.getPackageManager();
            PackageInfo     packageInfo    = packageManager.getPackageInfo(getPackageName(context), 0);
            return packageInfo.versionCode;
        }catch (Throwable e){
            return 0;
        }
    }

    /**
     * Wraps posted work so that a throw is logged instead of propagating into the main looper.
     */
    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Logger.logError("Critical error was caught on UI thread runner!", e);
        }
    }

    public static String getVersionName(Context context){
        try {
            PackageManager  packageManager = context.getPackageManager();
            PackageInfo     packageInfo    = packageManager.getPackageInfo(getPackageName(context), 0);
            return packageInfo.versionName;
        }catch (Throwable e){
            return "";
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Each call creates a main-looper Handler. The work always runs later via the queue, even
        // when called from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> runSafely(runnable));
    }

    public static void runDelayed(long millis, Runnable runnable){
        // Unlike runOnMainThread, the runnable is posted without the runSafely wrapper, so its
        // exceptions reach the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, millis);
    }

    private static String getPrimaryAbi() {
        try {
            // The first entry of SUPPORTED_ABIS is the preferred ABI. An empty array throws and
            // gives "unknown".
            return Build.SUPPORTED_ABIS[0];
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String generateUuid() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                    "error getting UUID", e);
            //just return some unique number string
            return "err" + new Random().nextLong();
        }
    }
}
