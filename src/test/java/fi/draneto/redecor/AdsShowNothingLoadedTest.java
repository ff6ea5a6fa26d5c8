/*
 * Checks through AdsApp that a rewarded show asked for right after init, before any ad could load,
 * is refused with INVALID_REQUEST instead of being opened.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsShowNothingLoadedTest {

    /** A show right after init, before any ad has loaded, ends in onFailedToShow. */
    @Test
    public void showWithNothingLoadedFails() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        app.call("showRewardedVideo", "placementName", "Shop Rewarded");
        app.await("event", "onFailedToShow", "placementName", "Shop Rewarded", "error", "INVALID_REQUEST");
        app.await("event", "onStateChanged", "placementName", "Shop Rewarded", "adState", "AVAILABLE");
        // The count is read only after the placement reported AVAILABLE, which gives an onOpened
        // from the refused show time to arrive.
        assertEquals(0, app.count("event", "onOpened"));
    }
}
