/*
 * Holds static debug switches that other code reads and sets directly.
 */
package app.util;

import util.BuildConfig;

/**
 * Process-wide debug switches of the SDK. All off in a normal run; tests and development
 * builds turn them on.
 */
public abstract class DebugFlags {

    /**
     * Debug mode: assertions throw, reports take the assertion path, debug-only overrides apply.
     */
    public static boolean enabled = false;

    /**
     * Debug-only APIs (reset, reinit, testing state) are allowed.
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    /**
     * True while debug mode is on; always true when enabled is.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Development mode (StrictMode logging at init): the same as debug mode.
     */
    public static boolean isDevelopmentMode() {
        // Reads the same field as isEnabled, so the two can never disagree; isDebug is separate
        // and follows the build.
        return enabled;
    }
}
