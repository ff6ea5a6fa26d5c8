/**
 * Stand-in for the Flutter embedding's plugin registry of an engine
 * (io.flutter.embedding.engine.plugins.PluginRegistry): adds plugins and attaches them to the
 * engine and to the engine's activity.
 */
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {

    private final FlutterPlugin.FlutterPluginBinding binding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(Context applicationContext, BinaryMessenger messenger, TextureRegistry textures) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger, textures);
    }

    /**
     * Adds the plugin and attaches it to the engine, and to the activity when there is one.
     */
    public void add(FlutterPlugin plugin) {
        // Flutter's registry ignores, with a warning, a plugin whose class is already registered;
        // this stub adds it again and attaches it twice.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /**
     * Attaches the engine to the activity: every ActivityAware plugin is told, and so is each one
     * added later.
     */
    public void attachToActivity(Activity activity) {
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins) {
            // After a detach for a configuration change, Flutter calls
            // onReattachedToActivityForConfigChanges here; this stub always calls
            // onAttachedToActivity.
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /**
     * Detaches the engine from its activity, telling every ActivityAware plugin (for a
     * configuration change, or for good).
     */
    public void detachFromActivity(boolean forConfigChange) {
        if (activityBinding == null) {
            return;
        }
        activityBinding = null;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                if (forConfigChange) {
                    ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
                } else {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
        }
    }

    /**
     * Detaches from the activity, then detaches every plugin from the engine and removes it.
     */
    public void removeAll() {
        detachFromActivity(false);
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
