/**
 * Stand-in for the Braze SDK's BrazeLogger: Braze's log tags and verbose logging.
 */
package com.braze.support;

import android.util.Log;

public final class BrazeLogger {

    private BrazeLogger() {
    }

    /**
     * The log tag for a class: "Braze." and the class's simple name.
     */
    public static String getBrazeLogTag(Class<?> cls) {
        return "Braze." + cls.getSimpleName();
    }

    /**
     * Logs a verbose message.
     */
    public static void v(String tag, String message) {
        // Always logs here, unlike Braze, which drops verbose messages below its configured log
        // level.
        Log.v(tag, message);
    }
}
