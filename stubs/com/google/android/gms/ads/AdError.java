/**
 * Stand-in for the Mobile Ads SDK's AdError: the numeric code of a load or show failure. The
 * stand-in ads never fail, so nothing here creates one.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
