/*
 * Initializes the default FirebaseApp when run by androidx.startup, ignoring any exception so that
 * a failure does not stop app startup.
 */
package fi.draneto.redecor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

public final class FirebaseProviderInitializer implements Initializer<Void> {
    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        // Manually init Firebase
        try {
            // A failure here is not reported; FirebaseAnalyticsExt later calls
            // FirebaseAnalytics.getInstance without checking whether this step succeeded.
            FirebaseApp.initializeApp(context);
        } catch (Exception ignored) {
            // Silently ignore
        }
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No dependencies are declared, so no order is imposed relative to the other initializers.
        return Collections.emptyList();
    }
}
