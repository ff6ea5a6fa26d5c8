/**
 * Stand-in for the Ogury SDK's OguryConfiguration: what Ogury.start needs (the app's asset key).
 */
package com.ogury.sdk;

import android.content.Context;

public class OguryConfiguration {

    private OguryConfiguration() {
    }

    public static class Builder {

        /**
         * Arguments ignored here, while Ogury's builder keeps them for start.
         */
        public Builder(Context context, String assetKey) {
        }

        public OguryConfiguration build() {
            return new OguryConfiguration();
        }
    }
}
