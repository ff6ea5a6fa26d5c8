package com.melravo.sdk.mediation;

/**
 * A debug view of the ad states, which the host app may hand to Pam.setAdStateDebugger.
 */
public interface AdStateDebugger {
}
