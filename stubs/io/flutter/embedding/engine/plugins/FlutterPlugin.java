/**
 * Stand-in for the Flutter embedding's FlutterPlugin: a plugin attached to an engine.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

public interface FlutterPlugin {

    /**
     * The plugin was added to an engine.
     */
    void onAttachedToEngine(FlutterPluginBinding binding);

    /**
     * The plugin was removed from its engine.
     */
    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * What the engine gives a plugin.
     */
    class FlutterPluginBinding {
        /**
         * Flutter's binding also carries the engine, the platform view registry and asset lookup;
         * this stub carries only these three.
         */
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final TextureRegistry textureRegistry;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger, TextureRegistry textureRegistry) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.textureRegistry = textureRegistry;
        }

        /**
         * The application context.
         */
        public Context getApplicationContext() {
            return applicationContext;
        }

        /**
         * The engine's messenger, for the plugin's channels.
         */
        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        /**
         * The engine's texture registry.
         */
        public TextureRegistry getTextureRegistry() {
            return textureRegistry;
        }
    }
}
