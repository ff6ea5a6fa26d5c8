/*
 * Application base class that reads three build flags from string resources and caches them. In
 * onCreate it starts one background task on a single-thread executor. That task initializes the
 * AndroidX Startup components, fetches Facebook referral data except in Amazon builds, and
 * registers the native crash handler with the crash handler plugin's file path. In dev builds that
 * are not E2E builds, the main thread also turns on StrictMode checks that only log.
 * super.onCreate runs last, while the background task may still be running.
 */
package fi.draneto.redecor;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import androidx.startup.AppInitializer;

import fi.draneto.redecor.nativeCrashHandler.NativeCrashHandlerForFlutterPlugin;
import fi.draneto.redecor.nativeCrashHandler.RedecorCrashHandlerRegistrar;

import io.flutter.app.FlutterApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RedecorApplicationBase extends FlutterApplication {
    /**
     * A null flag means it has not been read yet. Each getter parses the flag once and then
     * returns the cached value.
     */
    private Boolean isDevBuild = null;
    private Boolean isE2EBuild = null;
    private Boolean isAmazonBuild = null;
    /**
     * Has one thread, so the steps of the submitted task run in order, off the main thread.
     */
    final ExecutorService initializerExecutorService = Executors.newFixedThreadPool(1);

    private String getResourceString(String resourceName) {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException.
        @SuppressLint("DiscouragedApi") final int jTagResourceId = this.getResources().getIdentifier(resourceName, "string", this.getPackageName());
        return this.getResources().getString(jTagResourceId);
    }

    public final boolean getDartDevBuild() {
        if (isDevBuild != null) {
            return isDevBuild;
        }
        // parseBoolean is true only for "true" in any letter case, so "TRUE" gives true while
        // "yes" or "1" give false.
        isDevBuild = Boolean.parseBoolean(getResourceString("DEV_BUILD"));
        return isDevBuild;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean getDartE2EBuild() {
        if (isE2EBuild != null) {
            return isE2EBuild;
        }
        isE2EBuild = Boolean.parseBoolean(getResourceString("E2E_BUILD"));
        return isE2EBuild;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean getIsAmazonBuild() {
        if (isAmazonBuild != null) {
            return isAmazonBuild;
        }
        isAmazonBuild = Boolean.parseBoolean(getResourceString("IS_AMAZON"));
        return isAmazonBuild;
    }

    @SuppressWarnings("SameParameterValue")
    public void initializeComponents(AppInitializer initializer) {
        try {
            initializer.initializeComponent(BrazeInitializer.class);
        } catch (Exception e) {
            // Initialization failures are ignored
        }
        try {
            initializer.initializeComponent(FacebookSDKProviderInitializer.class);
        } catch (Exception e) {
            // Initialization failures are ignored
        }
        try {
            initializer.initializeComponent(AudienceNetworkContentProviderInitializer.class);
        } catch (Exception e) {
            // Initialization failures are ignored
        }
    }

    @Override
    public void onCreate() {
        // The flags are read on the main thread before the task is submitted, so the lambda
        // captures final values.
        final boolean jDevBuild = getDartDevBuild();
        final boolean jAmazonBuild = getIsAmazonBuild();
        final boolean jE2EBuild = getDartE2EBuild();

        // An exception thrown inside the task is stored in the returned Future, and this code does
        // not read it.
        initializerExecutorService.submit(() -> {
            AppInitializer initializer = AppInitializer.getInstance(getApplicationContext());
            initializeComponents(initializer);
            if (!jAmazonBuild) {
                FacebookContentProvider facebookProvider = new FacebookContentProvider();
                facebookProvider.getReferralAttributionData(getApplicationContext());
            }
            // The context is given to the crash handler singleton before its crash file path is
            // requested and passed to the registrar.
            NativeCrashHandlerForFlutterPlugin nativePlugin = NativeCrashHandlerForFlutterPlugin.getSingletonInstanse();
            nativePlugin.setInitialContext(getApplicationContext());
            String jCrashFilePath = nativePlugin.getCrashFilePath();
            new RedecorCrashHandlerRegistrar().RegisterIfNeeded(jCrashFilePath);
        });

        // StrictMode thread policy applies to the calling thread, which here is the main thread.
        // The background task above is not covered by it.
        if (jDevBuild && !jE2EBuild) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        }
        super.onCreate();
    }
}
