/**
 * Stand-in for the Mobile Ads SDK's AdFormat: the format a bidding query is generated for.
 */
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
