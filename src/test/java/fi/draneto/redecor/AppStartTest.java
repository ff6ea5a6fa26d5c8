/*
 * Checks what application start does: the build flags, SDK setup on a background executor, the
 * native crash handler, the androidx startup initializers and app lifecycle tracking. startedApp
 * is shared with other tests that need the SDKs set up before they call into them.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.startup.InitializationProvider;

import com.braze.Braze;
import com.facebook.FacebookSdk;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.firebase.FirebaseApp;
import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;
import com.vungle.ads.internal.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Waits for the application's background setup, which runs its tasks in order on one thread. */
    static AndroidRedecorApplication startedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidRedecorApplication redecor = (AndroidRedecorApplication) app;
        // An empty task queued behind the setup tasks can finish only after them, because they run
        // in order on one thread. get waits up to ten seconds for it.
        redecor.initializerExecutorService.submit(() -> { }).get(10, TimeUnit.SECONDS);
        return redecor;
    }

    @Test
    public void appStartReadsFlagsRunsInitializersAndRegistersCrashHandler() throws Exception {
        AndroidRedecorApplication app = startedApp();
        assertFalse(app.getDartDevBuild());
        assertFalse(app.getDartE2EBuild());
        assertFalse(app.getIsAmazonBuild());
        assertNotNull(FirebaseApp.getInstance());
        // Braze has to be configured with the production key when the dev flag is false.
        assertEquals("prod-api-key", Braze.getConfiguredApiKey(new com.braze.configuration.BrazeConfigurationProvider(app)));
        assertTrue(FacebookSdk.isInitialized());

        File crashLog = new File(app.getFilesDir(), "crashlog.txt");
        // The old log is deleted first, so any SIGSEGV found below can only come from this crash.
        crashLog.delete();
        NativeCrashHandler.crashWithSIGSEGV();
        assertTrue(new String(Files.readAllBytes(crashLog.toPath())).contains("SIGSEGV"));

        // Setting up this provider runs the androidx startup initializers, which is why Play Games
        // and the com.vungle ActivityManager are checked only after it.
        Robolectric.setupContentProvider(InitializationProvider.class, "fi.draneto.redecor.androidx-startup");
        assertTrue(PlayGamesSdk.isInitialized());
        assertTrue(ActivityManager.Companion.getInstance().isInitialized());

        // Any activity going through resume, then pause and stop, moves the tracker from
        // Foreground to Background.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(AppLifecycleTracker.LifecycleState.Foreground, AppLifecycleTracker.getAppLifecycleState());
        activity.pause().stop();
        assertEquals(AppLifecycleTracker.LifecycleState.Background, AppLifecycleTracker.getAppLifecycleState());
    }
}
