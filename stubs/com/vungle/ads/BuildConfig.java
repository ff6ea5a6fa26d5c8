/**
 * Stand-in for the Vungle SDK's BuildConfig: the SDK version, read from VERSION_NAME.
 */
package com.vungle.ads;

public final class BuildConfig {

    public static final String VERSION_NAME = "7.4.0";
}
