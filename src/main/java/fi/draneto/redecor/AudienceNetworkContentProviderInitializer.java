/*
 * An androidx.startup initializer with no dependencies that calls DynamicLoaderFactory.initialize
 * for the given context and returns null.
 */
package fi.draneto.redecor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;

import java.util.Collections;
import java.util.List;

final public class AudienceNetworkContentProviderInitializer implements Initializer<Void> {
    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {

        return Collections.emptyList();
    }

    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        try {
            // Any exception thrown here is swallowed, so a failure never stops the startup
            // sequence.
            DynamicLoaderFactory.initialize(context, null, null, true);
        } catch (Exception ex) {
        }

        return null;
    }
}
