/**
 * Stand-in for the Flutter embedding's ActivityAware: a plugin that is told about the activity its
 * engine is attached to.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    /**
     * The engine was attached to an activity, or the plugin was added while it was.
     */
    void onAttachedToActivity(ActivityPluginBinding binding);

    /**
     * The activity is going away for a configuration change.
     */
    void onDetachedFromActivityForConfigChanges();

    /**
     * The new activity after a configuration change.
     */
    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    /**
     * The engine was detached from its activity.
     */
    void onDetachedFromActivity();
}
