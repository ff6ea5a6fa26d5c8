/**
 * Stand-in for the Flutter embedding's FlutterApplication: the Application base class of a Flutter
 * app. The real one starts loading the Flutter engine here; the stand-in has no engine to load.
 */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {

    /**
     * Creates the application; nothing else to start here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
