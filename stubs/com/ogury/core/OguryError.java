/**
 * Stand-in for the Ogury SDK's OguryError: code and message of a failed load or show. The
 * stand-in never fails, so nothing here creates one.
 */
package com.ogury.core;

public class OguryError {

    private final int errorCode;
    private final String message;

    public OguryError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
