/*
 * Checks that reinitForDebugging, called after a normal init in a debug build, starts the SDK
 * again: Default Rewarded loads once more and answers isLoaded.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;

import app.util.DebugFlags;

import com.melravo.sdk.mediation.Pam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsReinitTest {

    /** In a debug build, reinitForDebugging after a normal init starts the SDK again: its placements load and answer isLoaded. */
    @Test
    public void reinitForDebuggingInitsAgain() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        String[] available = {"event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE"};
        app.await(available);
        // Sets the debug-build flag before the call.
        DebugFlags.isDebug = true;
        Pam.reinitForDebugging(app.controller.get(), "redecor-test", "player-1", Pam.PrivacyConsent.NON_RESTRICTED, null);
        // A second AVAILABLE event shows the placement loaded again after the reinit.
        app.await(2, available);
        assertEquals(true, app.call("isLoaded", "adType", "REWARDED_VIDEO", "placementName", "Default Rewarded"));
    }
}
