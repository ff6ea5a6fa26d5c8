/*
 * Initializes the Facebook SDK when run by androidx.startup and ignores any exception;
 * FacebookAppEventsPlugin does no logging until FacebookSdk.isInitialized reports true.
 */
package fi.draneto.redecor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.facebook.FacebookSdk;

import java.util.Collections;
import java.util.List;

public final class FacebookSDKProviderInitializer implements Initializer<Void> {
    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        // Manually init Facebook SDK
        try {
            FacebookSdk.sdkInitialize(context);
        } catch (Exception ignored) {
            // Silently ignore
        }
        // An Initializer<Void> produces no component, so null is the result.
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No dependencies are declared, so androidx.startup imposes no order relative to other
        // initializers.
        return Collections.emptyList();
    }
}
