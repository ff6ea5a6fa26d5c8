/**
 * Stand-in for the IronSource SDK's IronSourceUtils: the SDK version.
 */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    public static String getSDKVersion() {
        return "8.2.0";
    }
}
