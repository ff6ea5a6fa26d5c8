/**
 * Stand-in for the Mobile Ads SDK's AdRequest: the targeting of one load (a bid response as ad
 * string, extras bundles per adapter class) and the load error codes.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        /**
         * Sets the bid response that this request loads instead of a waterfall ad.
         */
        public Builder setAdString(String adString) {
            // This stub ignores the ad string, and the extras bundle below as well; the SDK sends
            // both with the request.
            return this;
        }

        /**
         * Adds the extras bundle for one adapter class, replacing an earlier one for that class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
