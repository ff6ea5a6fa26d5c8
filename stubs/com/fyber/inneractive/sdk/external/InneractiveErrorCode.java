/**
 * Stand-in for Fyber's InneractiveErrorCode: why an ad request failed. The stand-in fills every
 * request, so none is reported.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL,
    LOAD_TIMEOUT,
    SPOT_DISABLED,
    CONNECTION_TIMEOUT,
    CANCELLED,
    CONNECTION_ERROR,
    SERVER_INVALID_RESPONSE,
    SERVER_INTERNAL_ERROR,
    ERROR_CONFIGURATION_NO_SUCH_SPOT,
    ERROR_CONFIGURATION_MISMATCH
}
