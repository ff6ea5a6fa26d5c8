/**
 * Stand-in for the Flutter embedding's v1 plugin registry (io.flutter.plugin.common.PluginRegistry):
 * only its Registrar type, which the old registerWith(Registrar) entry points take.
 */
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

/**
 * Flutter's interface also has registrarFor and hasPlugin, and its Registrar offers textures and
 * listeners.
 */
public interface PluginRegistry {

    /**
     * What a v1 plugin gets at registration.
     */
    interface Registrar {
        /**
         * The application context.
         */
        Context context();

        /**
         * The messenger of the engine the plugin registers with.
         */
        BinaryMessenger messenger();

        /**
         * The activity the plugin is registered for.
         */
        Activity activity();
    }
}
