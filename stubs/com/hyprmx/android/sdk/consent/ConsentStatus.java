/**
 * Stand-in for HyprMX's ConsentStatus: the user's consent handed to the SDK.
 */
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_GIVEN,
    CONSENT_DECLINED
}
