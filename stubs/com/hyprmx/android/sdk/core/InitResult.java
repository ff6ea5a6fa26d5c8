/**
 * Stand-in for HyprMX's InitResult: the outcome of HyprMX.initialize.
 */
package com.hyprmx.android.sdk.core;

public class InitResult {

    private final boolean success;

    InitResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
