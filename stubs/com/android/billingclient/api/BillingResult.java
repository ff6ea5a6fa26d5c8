/**
 * Stand-in for Play Billing's BillingResult: a response code and a debug message.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /**
     * The response code: 0 OK, 1 user canceled, 5 developer error, 6 error, 8 item not owned,
     * -1 service disconnected, -2 feature not supported.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * A message for developers; empty for OK.
     */
    public String getDebugMessage() {
        return debugMessage;
    }
}
