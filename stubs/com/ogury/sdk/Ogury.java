/**
 * Stand-in for the Ogury SDK's Ogury: SDK start and the SDK version. Starting always succeeds.
 */
package com.ogury.sdk;

public class Ogury {

    private static volatile String assetKey;

    private Ogury() {
    }

    public static String getSdkVersion() {
        return "5.8.0";
    }

    /**
     * Starts the SDK for the configuration's asset key. Later calls only replace the key.
     */
    public static void start(OguryConfiguration configuration) {
        assetKey = configuration.assetKey;
    }
}
