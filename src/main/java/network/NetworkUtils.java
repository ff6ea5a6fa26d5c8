/*
 * All three checks read the active network through one helper, which gives null when the system
 * has no ConnectivityManager or no network is active; each check treats null as offline.
 * isNetworkAvailable also accepts a network that is still connecting, while isOnline and
 * getConnectionType need it connected.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through the ConnectivityManager.
 */
public abstract class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Type of the active connection: "wifi", "cellular", "ethernet", "other" or "none".
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is still connecting reports "none" here, even though isNetworkAvailable
        // already returns true for it.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "cellular";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            // Any other connection type, such as VPN or Bluetooth, maps to "other".
            default:
                return "other";
        }
    }
}
