/**
 * Stand-in for Fyber's InneractiveAdManager: SDK start, user id and privacy settings.
 * Initialization always succeeds: the SDK counts as initialized at once and the listener hears
 * SUCCESSFULLY later on the main looper.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {

    private static volatile boolean initialized;

    public static String getVersion() {
        return "8.3.0";
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        // Always succeeds here; Fyber's SDK can report a failed status to the listener.
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setUserId(String userId) {
    }

    public static void setGdprConsent(boolean consent) {
    }

    /**
     * Sets the IAB US privacy string, for example "1YNN".
     */
    public static void setUSPrivacyString(String privacyString) {
    }

    /**
     * Marks the current audience as covered by COPPA.
     */
    public static void currentAudienceAppliesToCoppa() {
    }
}
