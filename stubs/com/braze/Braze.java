/**
 * Stand-in for the Braze SDK's Braze: keeps the configuration that configure was given and the
 * push token registered with the instance.
 */
package com.braze;

import android.content.Context;

import com.braze.configuration.BrazeConfig;
import com.braze.configuration.BrazeConfigurationProvider;

public class Braze {

    private static volatile BrazeConfig configuredConfig;
    private static Braze instance;

    private volatile String registeredPushToken;

    private Braze() {
    }

    /**
     * Keeps the configuration for the instance; returns true.
     */
    public static boolean configure(Context context, BrazeConfig config) {
        configuredConfig = config;
        return true;
    }

    /**
     * The configuration last given to configure, or null.
     */
    public static BrazeConfig getConfiguredConfig() {
        return configuredConfig;
    }

    /**
     * The API key that the provider reads, or null when none is configured.
     */
    public static String getConfiguredApiKey(BrazeConfigurationProvider provider) {
        return provider.getApiKey();
    }

    /**
     * The one Braze instance.
     */
    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    /**
     * Registers the device's push token with Braze.
     */
    public void setRegisteredPushToken(String token) {
        // Only stores the token here, unlike Braze, which also registers it with its servers for
        // the current user.
        registeredPushToken = token;
    }

    /**
     * The registered push token, or null.
     */
    public String getRegisteredPushToken() {
        return registeredPushToken;
    }
}
