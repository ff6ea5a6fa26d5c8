/*
 * Checks that a loaded quickfill ad keeps another placement AVAILABLE even though that placement's
 * own unit never loads. The instructions give Quickfill Rewarded a unit that fills and Default
 * Rewarded one that hangs, and no interstitials. With a 1 s reload period, three seconds let
 * several passes run. Default Rewarded must become AVAILABLE exactly once and never UNAVAILABLE.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsQuickfillTest {

    /**
     * Quickfill Rewarded loads and Default Rewarded never does (its unit hangs): Default Rewarded
     * becomes available once and stays so over the passes that follow (one a second).
     */
    @Test
    public void loadedQuickfillKeepsAnUnloadedPlacementAvailable() throws Exception {
        AdsApp app = new AdsApp("{'mediationSettings': {'minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds': 1},"
                + " 'placements': ["
                + "  {'placementName': 'Quickfill Rewarded', 'adType': 'REWARDED_VIDEO', 'loadPolicy': 'ONE', 'isPreload': true},"
                + "  {'placementName': 'Default Rewarded', 'adType': 'REWARDED_VIDEO', 'loadPolicy': 'ONE', 'isPreload': true}],"
                + " 'rewarded': {'rules': ["
                + "   {'ruleId': 'quickfill', 'conditions': ['placement == Quickfill Rewarded'], 'waterfall': {'TOP': ['fill']}},"
                + "   {'ruleId': 'default', 'conditions': [], 'waterfall': {'TOP': ['hang']}}],"
                + "  'sources': {"
                + "   'fill': {'network': 'TEST', 'appId': 'test', 'unitId': 'FILL', 'adType': 'REWARDED_VIDEO'},"
                + "   'hang': {'network': 'TEST', 'appId': 'test', 'unitId': 'HANG', 'adType': 'REWARDED_VIDEO'}}},"
                + " 'interstitial': {'rules': [], 'sources': {}}}");
        app.init();
        // Default Rewarded becomes AVAILABLE even though its HANG unit never loads.
        app.await("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE");
        // With the 1 s reload period, 3 s lets about three passes run.
        AdsApp.pass(3000);
        // Counted, not awaited: exactly one AVAILABLE and no UNAVAILABLE means no pass took the
        // state back.
        assertEquals(0, app.count("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "UNAVAILABLE"));
        assertEquals(1, app.count("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE"));
    }
}
