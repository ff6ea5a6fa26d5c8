/*
 * Reads device and app facts from Android system services for the auction request. The carrier and
 * connection lookups turn a missing service or a runtime error into null or 0 instead of throwing.
 * The app name and package lookups catch nothing.
 */
package com.melravo.sdk.bidding.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Device and app facts for the auction request.
 */
public abstract class Utils {

    /**
     * OpenRTB connection types.
     */
    private static final int CONNECTION_UNKNOWN = 0;
    private static final int CONNECTION_ETHERNET = 1;
    private static final int CONNECTION_WIFI = 2;
    private static final int CONNECTION_CELLULAR = 3;

    /**
     * The mobile network operator's name, or null when there is none or it cannot be read.
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String carrier = telephonyManager.getNetworkOperatorName();
            // An empty operator name is treated like a missing one and gives null.
            return carrier == null || carrier.isEmpty() ? null : carrier;
        } catch (RuntimeException e) {
            // A RuntimeException from the system service, such as a SecurityException, also gives
            // null.
            return null;
        }
    }

    /**
     * The active connection as an OpenRTB connection type: 1 ethernet, 2 wifi, 3 cellular, 0 when
     * unknown or offline.
     */
    public static Integer getConnectionType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            // No active network, or one that is not yet connected, counts as offline and gives 0.
            if (info == null || !info.isConnected()) {
                return CONNECTION_UNKNOWN;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return CONNECTION_ETHERNET;
                case ConnectivityManager.TYPE_WIFI:
                    return CONNECTION_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return CONNECTION_CELLULAR;
                // Other network types, such as VPN or Bluetooth, fall through to 0, meaning
                // unknown.
                default:
                    return CONNECTION_UNKNOWN;
            }
        } catch (RuntimeException e) {
            return CONNECTION_UNKNOWN;
        }
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // loadLabel returns a CharSequence, which String.valueOf turns into a String; unlike the
        // lookups above, a failure here is not caught.
        return String.valueOf(applicationInfo.loadLabel(context.getPackageManager()));
    }

    /**
     * The app's package name.
     */
    public static String getBundle(Context context) {
        return context.getPackageName();
    }
}
