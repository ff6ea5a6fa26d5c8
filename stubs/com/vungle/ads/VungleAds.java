/**
 * Stand-in for the Vungle SDK's VungleAds: SDK start and the bidding token. Initialization always
 * succeeds: the SDK counts as initialized at once and the listener hears onSuccess later on the
 * main looper.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VungleAds {

    private static volatile boolean initialized;
    private static volatile String appId;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        VungleAds.appId = appId;
        initialized = true;
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    /**
     * The bidding token, built from the app id and the app's package; null before init.
     */
    public static String getBiddingToken(Context context) {
        return initialized ? "vungle-token:" + appId + ":" + context.getPackageName() : null;
    }
}
