/*
 * Reads the consent string stored under IABUSPrivacy_String in the app's default
 * SharedPreferences.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The IAB US Privacy (CCPA) string that a consent tool stores in the default shared preferences.
 */
public class UsPrivacy {

    private static final String IAB_US_PRIVACY_KEY = "IABUSPrivacy_String";

    /**
     * The stored IAB US Privacy string, or null if none is stored.
     */
    public static String getIabPrivacyString(Context context) {
        // Any Throwable is folded into null, for example a ClassCastException when the key holds a
        // non-string value. Callers cannot tell a failure from a missing string.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(IAB_US_PRIVACY_KEY, null);
        } catch (Throwable e) {
            return null;
        }
    }
}
