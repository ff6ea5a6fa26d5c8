/*
 * Builds the key-value map that waterfall rules are matched against. Each call makes a fresh map
 * holding the connection type and seconds since install, then copies in the shared custom and
 * global parameters. Later puts replace earlier ones, so global parameters override custom ones
 * and both override the two built-in keys.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import privacy.PrivacyInfo;
import network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

abstract class TargetingParams {

    private static Map customParams = new HashMap<>();
    private static Map globalParams = new HashMap<>();

    public static void setGlobalParam(String name, Object value) {
        globalParams.put(name, value);
    }

    public static TargetingParams.TargetingMap buildParams(Context context) {
        TargetingParams.TargetingMap result = new TargetingParams.TargetingMap();
        result.put("connectionType", NetworkUtils.getConnectionType(context));
        // Integer division truncates: an install 90,500 ms ago gives 90.
        result.put("secondsSinceInstall", (System.currentTimeMillis() - PrivacyInfo.getInstance(context).getInstallTime()) / 1000L);
        result.putAll(customParams);
        // Copied last, so a global parameter overrides any earlier entry with the same name.
        result.putAll(globalParams);
        return result;
    }

    public static class TargetingMap extends HashMap {
    }
}
