/**
 * Stand-in for Firebase's FirebaseApp: the default app, which initializeApp creates once and keeps.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Creates the default app, or returns it when it already exists.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            // This stub always creates the app; the SDK reads options from resources and returns
            // null when there are none.
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /**
     * The default app; throws IllegalStateException before initializeApp.
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    /**
     * The application context the app was initialized with.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
