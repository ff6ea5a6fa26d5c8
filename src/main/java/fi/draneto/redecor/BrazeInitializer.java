/*
 * An androidx.startup initializer that configures Braze after FirebaseProviderInitializer has run.
 * It reads two build flags from the application object and uses them to pick the API key and the
 * push channel. Every other setting comes from string resources.
 */
package fi.draneto.redecor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;

import java.util.Collections;
import java.util.List;

final public class BrazeInitializer implements Initializer<Void> {
    /**
     * Dev builds get com_braze_dev_api_key and all other builds get com_braze_prod_api_key.
     */
    private String getBrazeApiKey(Context context, boolean isDevBuild){
        return isDevBuild
               ? context.getResources().getString(R.string.com_braze_dev_api_key)
               : context.getResources().getString(R.string.com_braze_prod_api_key);
    }

    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(FirebaseProviderInitializer.class);
    }

    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        try {

            // The context must be a RedecorApplicationBase; otherwise the cast throws, and the
            // catch below skips configuration entirely.
            boolean dartDevBuild = ((RedecorApplicationBase)context).getDartDevBuild();
            boolean amazonBuild = ((RedecorApplicationBase)context).getIsAmazonBuild();

            // Exactly one push channel is enabled: Amazon builds register ADM and not Firebase
            // Cloud Messaging, and every other build does the reverse.
            Braze.configure(context, new BrazeConfig.Builder()
                            .setApiKey(getBrazeApiKey(context, dartDevBuild))
                            .setFirebaseCloudMessagingSenderIdKey(context.getResources().getString(R.string.com_braze_firebase_cloud_messaging_sender_id))
                            .setCustomEndpoint(context.getResources().getString(R.string.com_braze_custom_endpoint))
                            .setHandlePushDeepLinksAutomatically(true)
                            .setPushDeepLinkBackStackActivityClass(MainActivity.class)
                            .setIsFirebaseCloudMessagingRegistrationEnabled(!amazonBuild)
                            .setAdmMessagingRegistrationEnabled(amazonBuild)
                            .build());
        } catch (Exception e) { }

        return null;
    }
}
