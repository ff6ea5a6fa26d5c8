/*
 * Checks that MainActivity registers each plugin's method channel on its engine, and that E2E
 * builds leave Play Games sign-in out. startMainActivity is also what the other tests use to get a
 * messenger to drive from the Dart side.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import io.flutter.embedding.engine.dart.DartMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the channels registered in every build. redecor.pgs/signInV2 is checked on its own
     * because E2E builds leave it out.
     */
    private static final List<String> CHANNELS = Arrays.asList("opengl_texture", "rdc_exit_info",
            "facebook_app_events", "firebase_analytics_ext", "redecor.permissions/methods", "storage_space",
            "native_crash_handler", "redecor.octopus/channel", "in_app_purchases_googleplay",
            "redecor.deeplink/channel");

    /** The engine's messenger of a MainActivity created, started and resumed. */
    static DartMessenger startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private static boolean hasHandler(DartMessenger messenger, String channel) {
        // Only the return value matters here: callFromDart reports whether the channel has a
        // handler.
        return messenger.callFromDart(channel, "noSuchMethod", null, null);
    }

    @Test
    public void everyPluginIsRegistered() {
        DartMessenger messenger = startMainActivity();
        for (String channel : CHANNELS) {
            assertTrue(channel, hasHandler(messenger, channel));
        }
        assertTrue(hasHandler(messenger, "redecor.pgs/signInV2"));
        // Starting the activity also sets the AppsFlyer push deep link paths to a single path made
        // of the key uri.
        assertEquals(Collections.singletonList(Collections.singletonList("uri")),
                AppsFlyerLib.getInstance().getPushNotificationDeepLinkPaths());
    }

    @Test
    public void playGamesIsNotRegisteredInE2EBuilds() throws Exception {
        // The flag is set on the application by reflection before the activity starts, so plugin
        // registration runs with it on.
        Field e2e = RedecorApplicationBase.class.getDeclaredField("isE2EBuild");
        e2e.setAccessible(true);
        e2e.set(RuntimeEnvironment.getApplication(), Boolean.TRUE);
        DartMessenger messenger = startMainActivity();
        assertFalse(hasHandler(messenger, "redecor.pgs/signInV2"));
        assertTrue(hasHandler(messenger, "in_app_purchases_googleplay"));
    }
}
