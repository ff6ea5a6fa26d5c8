/**
 * Stand-in for Audience Network's BidderTokenProvider: the bidder token sent to an auction, built
 * from the app's package.
 */
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {

    public static String getBidderToken(Context context) {
        return "fan-token:" + context.getPackageName();
    }
}
