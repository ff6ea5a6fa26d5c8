/**
 * Stand-in for Google Play services' AdvertisingIdClient: one advertising id per install (a UUID
 * made on first use and kept in the app's SharedPreferences), with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdvertisingIdClient {

    private static final String PREFS = "advertising_id_stand_in";
    private static final String KEY_ID = "advertising_id";

    /**
     * The advertising id info of this install. The real client blocks; this one answers at once.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        // This stub keeps the id per app; the real id comes from Google Play services and is
        // shared across apps.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        // This stub never limits tracking; the real flag follows the user's setting.
        return new Info(id, false);
    }

    /**
     * The advertising id and the limit-ad-tracking setting.
     */
    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        /**
         * The advertising id.
         */
        public String getId() {
            return id;
        }

        /**
         * True when the user has limited ad tracking.
         */
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
