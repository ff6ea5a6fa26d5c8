/*
 * Adds app-specific plugins to the Flutter engine after the base activity's configuration: the
 * Play Games sign-in plugin, which is skipped in Dart E2E builds, and the billing client plugin in
 * every build. The application context is cast to RedecorApplicationBase, so the app's Application
 * class must extend it.
 */
package fi.draneto.redecor;

import androidx.annotation.NonNull;

import com.melravo.inapppurchases.googleplay.BillingClientPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public final class MainActivity extends RedecorBaseActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The superclass configures the engine first, so these plugins are added after whatever it
        // registers.
        super.configureFlutterEngine(flutterEngine);
        // Play Games sign-in is not registered in E2E builds
        if (!((RedecorApplicationBase)getApplicationContext()).getDartE2EBuild()) {
            flutterEngine.getPlugins().add(new PlayGamesServicesSignInV2Plugin());
        }
        PluginRegistry plugins = flutterEngine.getPlugins();
        // Manually registering the billing client plugin
        plugins.add(new BillingClientPlugin());
    }

}
