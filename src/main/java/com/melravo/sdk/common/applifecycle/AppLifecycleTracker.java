/*
 * Tracks whether the app is in the foreground by counting activities that are started but not yet
 * stopped, and notifies registered listeners when that count moves between zero and one. All state
 * is static and shared across the process. registerAppLifecycleTracker must run first with the
 * Application. Until then, addListener and removeListener do nothing and getAppLifecycleState
 * reports Undefined. Only the start and stop callbacks do any work; the other lifecycle callbacks
 * are empty.
 */
package com.melravo.sdk.common.applifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lifecycle.LifecycleListener;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, Proguard.Keep {
    private static List<LifecycleListener> listeners = new ArrayList<>();
    /**
     * Incremented on each start and decremented on each stop; zero means no activity is currently
     * visible.
     */
    private static int numStarted = 0;
    /**
     * Stays false until the first start or stop callback, so a newly registered tracker reports
     * Undefined rather than Background.
     */
    private static boolean trackedAnyActivity = false;

    private static AppLifecycleTracker registeredSingletonInstance;

    private AppLifecycleTracker() {
    }

    static public LifecycleState getAppLifecycleState() {

        if ( registeredSingletonInstance == null ) {
            return LifecycleState.Undefined;
        }

        if ( trackedAnyActivity == false ) {
            return LifecycleState.Undefined;
        }
        return numStarted == 0 ? LifecycleState.Background : LifecycleState.Foreground ;
    }

    public static void registerAppLifecycleTracker(Application app) {

        // Repeat calls return early, so the callbacks are registered with the Application at most
        // once.
        if ( registeredSingletonInstance != null ) {
            return;
        }

        // make singleton
        registeredSingletonInstance = new AppLifecycleTracker();

        app.registerActivityLifecycleCallbacks(registeredSingletonInstance);
    }

    public static void addListener(LifecycleListener listener) {

        // Listeners added before registration are dropped, not queued for later.
        if ( registeredSingletonInstance == null ) {
            return;
        }

        listeners.add(listener);
    }

    public static void removeListener(LifecycleListener listener) {
        if ( registeredSingletonInstance == null ) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        trackedAnyActivity = true;
        // Only the step from 0 to 1 notifies. For example, with two activities started, a third
        // start moves the count from 2 to 3 and fires nothing.
        if ( ++numStarted == 1 ) {
            for ( LifecycleListener listener : listeners ) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        trackedAnyActivity = true;
        // When one activity launches another, Android starts the new one before stopping the old
        // one, so the count stays above zero and no background event fires.
        if ( --numStarted == 0 ) {
            for (LifecycleListener listener: listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    public enum LifecycleState {
        Foreground,
        Background,
        Undefined;
    }
}
