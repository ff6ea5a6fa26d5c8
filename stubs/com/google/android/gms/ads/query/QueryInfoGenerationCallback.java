/**
 * Stand-in for the Mobile Ads SDK's QueryInfoGenerationCallback: the result of QueryInfo.generate.
 */
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {

    public void onSuccess(QueryInfo queryInfo) {
    }

    public void onFailure(String errorMessage) {
    }
}
