/**
 * Stand-in for Google Play services' PlatformVersion: checks of the running Android version.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class PlatformVersion {

    /**
     * True on Android 5.0 (API 21) and later.
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
