/**
 * Stand-in for the Mobile Ads SDK's QueryInfo: the bidding signal (query string) sent to an
 * auction. The query is built from the app's package and the ad format.
 */
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class QueryInfo {

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    /**
     * Generates the query and hands it to the callback before returning, so a caller that blocks
     * for it on any thread gets it at once.
     */
    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        // This stub ignores the request and never calls onFailure; the SDK can fail generation.
        callback.onSuccess(new QueryInfo("admob-query:" + context.getPackageName() + ":" + format.name()));
    }

    public String getQuery() {
        return query;
    }
}
