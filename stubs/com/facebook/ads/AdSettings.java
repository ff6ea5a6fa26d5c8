/**
 * Stand-in for Audience Network's AdSettings: global settings (SDK debugger, data processing
 * options), kept for the ads that load after them.
 */
package com.facebook.ads;

import android.content.Context;

public class AdSettings {

    private static volatile boolean sdkDebuggerOn;
    private static volatile String[] dataProcessingOptions = new String[0];
    private static volatile int dataProcessingCountry;
    private static volatile int dataProcessingState;

    private AdSettings() {
    }

    public static void turnOnSDKDebugger(Context context) {
        sdkDebuggerOn = true;
    }

    /**
     * Sets the data processing options; the location is left for the SDK to find (0, 0).
     */
    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options.clone();
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
