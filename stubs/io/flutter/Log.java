/**
 * Stand-in for the Flutter embedding's io.flutter.Log: a thin wrapper over android.util.Log.
 */
package io.flutter;

public final class Log {

    /**
     * Logs a debug message.
     */
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    /**
     * Logs a warning.
     */
    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    /**
     * Logs a warning with its cause.
     */
    public static void w(String tag, String message, Throwable tr) {
        android.util.Log.w(tag, message, tr);
    }

    /**
     * Logs an error.
     */
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
