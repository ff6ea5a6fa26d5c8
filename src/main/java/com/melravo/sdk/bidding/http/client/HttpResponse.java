/*
 * Immutable holder that pairs a request's URL with the status and decoded body of its answer, so
 * callers can log the URL alongside a failure.
 */
package com.melravo.sdk.bidding.http.client;

/**
 * Status and body of a finished HTTP request.
 */
public class HttpResponse {

    private final String url;
    private final int status;
    /**
     * Never null when built by AndroidHttpClient, because readFully maps a missing body to an
     * empty string.
     */
    private final String body;

    public HttpResponse(String url, int status, String body) {
        this.url = url;
        this.status = status;
        this.body = body;
    }

    /**
     * The URL that was requested.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The HTTP status code, e.g. 200.
     */
    public int getStatus() {
        return status;
    }

    /**
     * The response body as UTF-8 text; empty when the server sent none.
     */
    public String getBodyAsString() {
        return body;
    }
}
