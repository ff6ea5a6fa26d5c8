/**
 * Stand-in for the Flutter embedding's FlutterActivity: an Activity that owns a FlutterEngine.
 * onCreate creates the engine, attaches it to the activity and calls configureFlutterEngine;
 * onDestroy detaches the plugins and destroys the engine. There is no Flutter view.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flutter's FlutterActivity may reuse a cached engine and then keeps it alive on destroy;
        // this stub always builds and destroys its own.
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Registers the plugins with the engine; by default the generated ones.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    /**
     * The engine created in onCreate.
     */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity(isChangingConfigurations());
        flutterEngine.destroy();
        super.onDestroy();
    }
}
