/*
 * Decides whether the app is in the foreground. It returns false while the keyguard restricts
 * input. Otherwise it returns true only when some running process has foreground importance and a
 * process name equal to the package name.
 */
package fi.draneto.redecor;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.util.PlatformVersion;

import java.util.List;
import java.util.Objects;

public class RedecorAndroidUtils {
    public static boolean isAppForeground(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            return false;
        } else {
            if (!PlatformVersion.isAtLeastLollipop()) {
                SystemClock.sleep(10);
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses can return null; the helper treats null the same as an empty
            // list.
            return isAppProcessInForeground(context, activityManager.getRunningAppProcesses());
        }
    }

    private static boolean isAppProcessInForeground(Context context, List<ActivityManager.RunningAppProcessInfo> runningAppProcesses) {
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
            return false;
        } else if (runningAppProcesses.size() == 1) {
            ActivityManager.RunningAppProcessInfo appProcess = runningAppProcesses.get(0);
            // Objects.equals returns false instead of throwing when processName is null.
            return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && Objects.equals(appProcess.processName, context.getPackageName());
        } else {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && Objects.equals(appProcess.processName, context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
    }

}
