/**
 * Stand-in for the Facebook core SDK's FacebookSdk: initialization, which keeps the application
 * context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    /**
     * Initializes the SDK with the application context.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        initialized = true;
    }

    /**
     * True once sdkInitialize has run.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The application context given to sdkInitialize, or null.
     */
    public static Context getApplicationContext() {
        // Before sdkInitialize this returns null; the Facebook SDK throws
        // FacebookSdkNotInitializedException instead.
        return applicationContext;
    }
}
