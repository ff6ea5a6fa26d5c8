/**
 * Stand-in for the Vungle SDK's VunglePrivacySettings: the GDPR and CCPA status.
 */
package com.vungle.ads;

public class VunglePrivacySettings {

    /**
     * Ignored in this stub, unlike Vungle, which stores it.
     */
    public static void setGDPRStatus(boolean optIn, String messageVersion) {
    }

    public static void setCCPAStatus(boolean optIn) {
    }
}
