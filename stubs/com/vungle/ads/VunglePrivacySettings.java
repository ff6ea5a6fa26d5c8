/**
 * Stand-in for the Vungle SDK's VunglePrivacySettings: the GDPR and CCPA status, kept for the ads
 * loaded after them.
 */
package com.vungle.ads;

public class VunglePrivacySettings {

    private static volatile boolean gdprConsent;
    private static volatile String gdprMessageVersion;
    private static volatile boolean ccpaOptIn;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = messageVersion;
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaOptIn = optIn;
    }
}
