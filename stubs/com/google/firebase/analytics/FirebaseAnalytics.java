/**
 * Stand-in for Firebase Analytics' FirebaseAnalytics: keeps one app instance id per install in the
 * app's SharedPreferences and hands it back.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseAnalytics {

    private static final String PREFS = "firebase_analytics_stand_in";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /**
     * The analytics instance of the app; every instance reads the same stored id.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        // This stub returns a new object on each call; the SDK returns one shared instance.
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    /**
     * The app instance id of this install: 32 hex digits, made on first use and kept.
     */
    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseAnalytics.class) {
            String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
            }
            // This stub never gives null; the SDK's id can be null.
            return Tasks.forResult(id);
        }
    }
}
