/*
 * Thin wrappers that hand main-thread work to AppInfo, plus a sleep that swallows its interrupt
 * exception.
 */
package app.util;

/**
 * Thread helpers: posting to the main thread (through AppInfo) and sleeping.
 */
public abstract class ThreadUtils {

    /**
     * Runs the task on the main thread; a throw in it is logged.
     */
    public static void runOnMainThread(Runnable runnable) {
        AppInfo.runOnMainThread(runnable);
    }

    /**
     * Runs the task on the main thread after the delay.
     */
    public static void runDelayed(long millis, Runnable runnable) {
        AppInfo.runDelayed(millis, runnable);
    }

    /**
     * Sleeps the current thread; an interrupt ends the sleep early and keeps the interrupt flag.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Re-setting the flag matters because throwing the exception cleared it; callers that
            // poll isInterrupted would otherwise miss the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
