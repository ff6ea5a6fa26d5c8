/**
 * Stand-in for Audience Network's AdSettings: global settings (SDK debugger, data processing
 * options).
 */
package com.facebook.ads;

import android.content.Context;

public class AdSettings {

    public static void turnOnSDKDebugger(Context context) {
    }

    /**
     * Sets the data processing options; the location is left for the SDK to find (0, 0).
     */
    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    /**
     * Ignored here; Audience Network keeps the options for requests.
     */
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
