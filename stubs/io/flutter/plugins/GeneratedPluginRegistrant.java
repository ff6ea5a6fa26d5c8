/**
 * Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates from
 * the Dart side's pubspec plugins. Those plugins are not in this repository, so registerWith
 * registers nothing.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    /**
     * Registers the generated plugins with the engine: none here.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
