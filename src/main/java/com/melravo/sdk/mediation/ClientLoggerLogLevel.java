/*
 * Each constant carries the android.util.Log priority of the same severity, so getValue gives ints
 * that Log methods accept.
 */
package com.melravo.sdk.mediation;

import android.util.Log;

/**
 * Level of a line given to a ClientLogger.
 */
public enum ClientLoggerLogLevel {
    Debug(Log.DEBUG),
    Info(Log.INFO),
    Warning(Log.WARN),
    Error(Log.ERROR);

    private final int value;

    ClientLoggerLogLevel(int value) {
        this.value = value;
    }

    /**
     * The level as an int (android.util.Log priority).
     */
    public int getValue() {
        return value;
    }
}
