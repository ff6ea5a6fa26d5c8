/**
 * Stand-in for the Vungle SDK's internal ActivityManager, which tracks the app's activities; the
 * app starts it at app start. Reached as in Kotlin, through the static Companion field.
 */
package com.vungle.ads.internal.util;

import android.content.Context;

public class ActivityManager {

    /**
     * The Kotlin companion object.
     */
    public static final Companion Companion = new Companion();

    private static final ActivityManager instance = new ActivityManager();

    private volatile Context applicationContext;

    private ActivityManager() {
    }

    /**
     * Starts tracking for the app.
     */
    public void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * True once init has run.
     */
    public boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * The companion object's members.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The one ActivityManager.
         */
        public ActivityManager getInstance() {
            return instance;
        }
    }
}
