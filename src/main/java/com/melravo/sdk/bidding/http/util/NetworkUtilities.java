/*
 * Hands out the HTTP client used for bidding requests: a stored test client if one is set,
 * otherwise a new client whose timeouts depend on isSandboxUrl.
 */
package com.melravo.sdk.bidding.http.util;

import androidx.annotation.Nullable;

import com.melravo.sdk.bidding.http.client.AndroidHttpClient;

public abstract class NetworkUtilities {

    /**
     * When non-null, createHttpsClient returns this same instance instead of building and
     * configuring a new one.
     */
    @Nullable
    private static AndroidHttpClient testHttpClient;

    public static AndroidHttpClient createHttpsClient() {
        if (testHttpClient != null) {
            return testHttpClient;
        }

        AndroidHttpClient httpsClient = new AndroidHttpClient();
        setupClient(httpsClient);
        return httpsClient;
    }

    private static void setupClient(AndroidHttpClient httpClient) {
        if (isSandboxUrl()) {
            httpClient.setConnectionTimeout(360000);
            httpClient.setReadTimeout(120000);
        } else {
            httpClient.setConnectionTimeout(30000);
        }
    }

    public static boolean isSandboxUrl() {
        return false;
    }
}
