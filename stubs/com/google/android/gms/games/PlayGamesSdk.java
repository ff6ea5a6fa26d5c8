/**
 * Stand-in for Play Games Services v2's PlayGamesSdk: initialization at app start.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private static volatile boolean initialized;

    /**
     * Initializes Play Games Services.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    /**
     * True once initialize has run.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
