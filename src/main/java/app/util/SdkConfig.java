/*
 * Configuration switches: the debug-related ones read DebugFlags, the others return fixed values.
 */
package app.util;

public abstract class SdkConfig {

    /**
     * Always returns false; its only effect is calling DebugFlags.isEnabled().
     */
    public static boolean shouldClearCache() {
        DebugFlags.isEnabled();

        return false;
    }

    public static boolean isDebugEnabled() {
        // Reads the DebugFlags.enabled field directly, as Logger's initial flags do, whereas
        // isLoggingEnabled calls DebugFlags.isEnabled().
        return DebugFlags.enabled;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static String getBaseUrl() {
        return "https://backend.example";
    }

    public static boolean isLoggingEnabled(){
        return DebugFlags.isEnabled();
    }
}
