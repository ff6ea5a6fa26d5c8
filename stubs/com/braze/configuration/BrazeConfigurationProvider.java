/**
 * Stand-in for the Braze SDK's BrazeConfigurationProvider: reads the configuration that was given
 * to Braze.configure.
 */
package com.braze.configuration;

import android.content.Context;

import com.braze.Braze;

public class BrazeConfigurationProvider {

    public BrazeConfigurationProvider(Context context) {
    }

    /**
     * The configured API key, or null when Braze is not configured.
     */
    public String getApiKey() {
        // Reads only the runtime configuration; Braze also falls back to the API key in the app's
        // resources.
        BrazeConfig config = Braze.getConfiguredConfig();
        return config != null ? config.getApiKey() : null;
    }

    /**
     * Whether FirebaseMessagingService.onNewToken registers the token with Braze: it follows the
     * Firebase Cloud Messaging registration setting; false when Braze is not configured.
     */
    public boolean isFirebaseMessagingServiceOnNewTokenRegistrationEnabled() {
        BrazeConfig config = Braze.getConfiguredConfig();
        return config != null && config.isFirebaseCloudMessagingRegistrationEnabled();
    }
}
