/*
 * Initializes the Play Games Services v2 SDK when run by androidx.startup. Unlike the Facebook and
 * Firebase initializers, it catches no exception, so a failure propagates out of create.
 */
package fi.draneto.redecor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.google.android.gms.games.PlayGamesSdk;

import java.util.Collections;
import java.util.List;

/**
 * Initializes Google Play Services SDK for Games v2
 */
public final class PlayGamesInitializer implements Initializer<Void> {
    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        PlayGamesSdk.initialize(context);
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No dependencies are declared, so this runs with no order set against the other
        // initializers.
        return Collections.emptyList();
    }
}
