/**
 * Stand-in for the Ogury SDK's Ogury: SDK start and the SDK version. Starting always succeeds.
 */
package com.ogury.sdk;

public class Ogury {

    public static String getSdkVersion() {
        return "5.8.0";
    }

    /**
     * Starts the SDK for the configuration's asset key.
     */
    public static void start(OguryConfiguration configuration) {
    }
}
