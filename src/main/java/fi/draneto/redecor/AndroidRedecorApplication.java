/*
 * Application class whose onCreate runs the base class setup first and then registers itself with
 * AppLifecycleTracker.
 */
package fi.draneto.redecor;

import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

public final class AndroidRedecorApplication extends RedecorApplicationBase {
    @Override
    public void onCreate() {
        super.onCreate();

        AppLifecycleTracker.registerAppLifecycleTracker(this);
    }
}
