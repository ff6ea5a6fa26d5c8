/**
 * Stand-in for the Mobile Ads SDK's LoadAdError: the AdError handed to a failed load callback.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code) {
        super(code);
    }
}
