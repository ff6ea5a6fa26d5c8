/*
 * Runs as an App Startup initializer with no prerequisite initializers, handing the startup
 * context to the Vungle SDK's activity manager singleton and returning no component.
 */
package fi.draneto.redecor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public final class VungleProviderInitializer implements Initializer<Void> {
    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public Void create(@NonNull Context context) {
        // Any exception from the SDK call is caught and dropped, so a failure here does not stop
        // app startup.
        try {
            com.vungle.ads.internal.util.ActivityManager.Companion.getInstance().init(context);
        } catch (Exception ignored) {

        }
        return null;
    }
}
