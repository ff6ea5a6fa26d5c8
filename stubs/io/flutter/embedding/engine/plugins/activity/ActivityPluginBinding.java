/**
 * Stand-in for the Flutter embedding's ActivityPluginBinding: what an ActivityAware plugin gets
 * about the activity.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Unlike Flutter's, no result or permission listeners here.
 */
public class ActivityPluginBinding {

    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity the engine is attached to.
     */
    public Activity getActivity() {
        return activity;
    }
}
