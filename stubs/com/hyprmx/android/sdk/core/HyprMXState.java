/**
 * Stand-in for HyprMX's HyprMXState: where SDK initialization stands.
 */
package com.hyprmx.android.sdk.core;

public enum HyprMXState {
    NOT_INITIALIZED,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED
}
