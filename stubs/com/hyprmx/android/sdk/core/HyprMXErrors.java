/**
 * Stand-in for HyprMX's HyprMXErrors: why a show failed. The stand-in's shows do not fail.
 */
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors {
}
