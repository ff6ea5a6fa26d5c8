/**
 * Stand-in for the bidding library's BiddingKit: library start with its JSON configuration
 * (for example the auction timeout) and the debug flag.
 */
package com.facebook.biddingkit.bridge;

import android.content.Context;

public class BiddingKit {

    public static void setDebugBuild(boolean debug) {
    }

    /**
     * Starts the library with its JSON configuration.
     */
    public static void init(Context context, String jsonConfiguration) {
    }
}
