/**
 * Stand-in for the Flutter embedding's FlutterEngine: a messenger, a plugin registry and a texture
 * registry, with no Dart VM or renderer behind them.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {

    private final DartExecutor dartExecutor;
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        DartMessenger messenger = new DartMessenger();
        dartExecutor = new DartExecutor(messenger);
        // Flutter's FlutterEngine registers the generated plugins itself when it is built; this
        // stub registers none here and leaves that to FlutterActivity.
        plugins = new PluginRegistry(context.getApplicationContext(), messenger, new TextureRegistry());
    }

    /**
     * The plugins registered with this engine.
     */
    public PluginRegistry getPlugins() {
        return plugins;
    }

    /**
     * The executor that holds the engine's messenger.
     */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /**
     * Detaches and removes every plugin.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
