/*
 * Failure reasons shared by the load and show paths; events carry the constant's name, so renaming
 * a constant changes the data reported.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Why a load or a show failed; handed to the listeners and sent in events by name.
 */
public enum AdError implements Proguard.Keep {
    NO_FILL,
    TIMEOUT,
    DISABLED,
    NETWORK_ERROR,
    SERVER_ERROR,
    INTERNAL_ERROR,
    NOT_CONFIGURED,
    UNKNOWN,
    LOAD_TOO_FREQUENTLY,
    INVALID_REQUEST,
    OVER_CAP,
    SHOW_FAILED
}
