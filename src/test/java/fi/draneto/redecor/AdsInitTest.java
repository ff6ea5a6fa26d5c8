/*
 * Checks that init loads every placement from the stubs instructions file for both ad types. It
 * also checks that isLoaded answers false before init and true after.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsInitTest {

    /** init with the instructions file in stubs/: every placement of both ad types becomes available. */
    @Test
    public void initMakesBothAdTypesAvailable() throws Exception {
        // null keeps the server's own instructions file instead of AdsApp.INSTRUCTIONS.
        AdsApp app = new AdsApp(null);
        // Before init nothing is loaded, so the answer is false.
        assertEquals(false, app.call("isLoaded", "adType", "REWARDED_VIDEO"));
        app.init();
        for (String placement : new String[]{"Default Rewarded", "Shop Rewarded", "Default Interstitial"}) {
            // Waits for each placement in turn, so all three are AVAILABLE before the checks.
            app.await("event", "onStateChanged", "placementName", placement, "adState", "AVAILABLE");
        }
        assertEquals(true, app.call("isLoaded", "adType", "INTERSTITIAL"));
        assertEquals(true, app.call("isLoaded", "adType", "REWARDED_VIDEO", "placementName", "Shop Rewarded"));
        // An unknown placement stands for the default one.
        assertEquals(true, app.call("isLoaded", "adType", "REWARDED_VIDEO", "placementName", "No Such Placement"));
    }
}
