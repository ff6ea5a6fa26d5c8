/*
 * Lazily created singleton that reads a config value from PrivacyInfo for the given context on
 * every call; it keeps no value of its own.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import privacy.PrivacyInfo;

class ConfigValueProvider {

    private static ConfigValueProvider instance;

    private ConfigValueProvider() {
    }

    public static ConfigValueProvider getInstance() {
        if (instance == null) {
            instance = new ConfigValueProvider();
        }

        return instance;
    }

    public String getConfigValue(Context context) {
        return readConfigValue(context);
    }

    private String readConfigValue(Context context) {
        return PrivacyInfo.getInstance(context).getConfigValue();
    }
}
