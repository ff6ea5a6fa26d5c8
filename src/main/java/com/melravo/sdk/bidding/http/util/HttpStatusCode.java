/*
 * Maps a numeric HTTP status to one of a few known constants, each paired with a log message, and
 * treats every other status as UNKNOWN.
 */
package com.melravo.sdk.bidding.http.util;

/**
 * HTTP statuses that the auction server answers with, and the error text logged for each when
 * the answer has no body.
 */
public enum HttpStatusCode {
    OK(200, "Auction server answered with an empty body"),
    NO_CONTENT(204, "No bids"),
    BAD_REQUEST(400, "Auction request was rejected as invalid"),
    NOT_FOUND(404, "Auction endpoint not found"),
    REQUEST_TIMEOUT(408, "Auction server timed out"),
    INTERNAL_SERVER_ERROR(500, "Auction server error"),
    SERVICE_UNAVAILABLE(503, "Auction server unavailable"),
    UNKNOWN(-1, "Unexpected answer from auction server");

    private final int code;
    private final String errorMessage;

    HttpStatusCode(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    /**
     * Never null: a status not listed here gives UNKNOWN.
     */
    public static HttpStatusCode getValue(int code) {
        // A linear scan over the constants in declaration order. A code such as 201 or 502 matches
        // none and falls through to UNKNOWN; -1 also ends up at UNKNOWN, since that is UNKNOWN's
        // own code.
        for (HttpStatusCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
