/**
 * Stand-in for the Mobile Ads SDK's MobileAds: SDK start, the global request configuration and
 * the SDK version. Initialization always succeeds.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static volatile RequestConfiguration requestConfiguration =
            new RequestConfiguration(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);

    /**
     * Starts the SDK. The stand-in needs no start-up, so this always succeeds at once.
     */
    public static void initialize(Context context) {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * Replaces the configuration applied to every later request.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static VersionInfo getVersion() {
        // This stub returns a fixed version; the SDK reports its own version.
        return new VersionInfo(23, 2, 0);
    }
}
