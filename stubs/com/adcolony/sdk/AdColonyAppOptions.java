/**
 * Stand-in for the AdColony SDK's AdColonyAppOptions: the app-wide options handed to
 * AdColony.configure (user id, child-directed and test flags, privacy frameworks and consent).
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {

    /** Every option set so far, by name. */
    private final Map<String, Object> options = new HashMap<>();

    public AdColonyAppOptions setUserID(String userId) {
        options.put("user_id", userId);
        return this;
    }

    public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
        options.put("child_directed", childDirected);
        return this;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean testMode) {
        options.put("test_mode", testMode);
        return this;
    }

    /**
     * Sets the consent string ("1" given, "0" refused) of a privacy framework such as "GDPR".
     */
    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        options.put(framework + "_consent", consent);
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        options.put(framework + "_required", required);
        return this;
    }
}
