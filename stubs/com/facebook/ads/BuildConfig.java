/**
 * Stand-in for Audience Network's BuildConfig: the SDK version, read from VERSION_NAME.
 */
package com.facebook.ads;

public final class BuildConfig {

    public static final String VERSION_NAME = "6.17.0";
}
