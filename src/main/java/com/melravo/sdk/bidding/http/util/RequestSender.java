/*
 * Wraps AndroidHttpClient so that an auction POST yields either a response or null, logging any
 * failure instead of throwing.
 */
package com.melravo.sdk.bidding.http.util;

import app.util.Logger;

import com.melravo.sdk.bidding.http.client.AndroidHttpClient;
import com.melravo.sdk.bidding.http.client.HttpResponse;

import java.io.IOException;

/**
 * Sends the in-house auction's JSON requests.
 */
public abstract class RequestSender {

    /**
     * POSTs the JSON body, waiting up to timeoutMs for the answer. Returns null when the request
     * fails or no answer arrives in time; any answer, whatever its status, is returned.
     */
    public static HttpResponse post(String url, int timeoutMs, String jsonBody) {
        AndroidHttpClient client = NetworkUtilities.createHttpsClient();
        // Only the read timeout comes from the caller; the connect timeout stays as the client was
        // created, and a timeoutMs of 0 means waiting without limit.
        client.setReadTimeout(timeoutMs);
        try {
            return client.postJson(url, jsonBody);
        } catch (IOException | RuntimeException e) {
            Logger.logError("Request to " + url + " failed", e);
            return null;
        }
    }
}
