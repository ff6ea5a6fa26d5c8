/*
 * Checks that a custom property can change which waterfall serves a placement. With
 * AdsApp.INSTRUCTIONS, "vip" in segment matches the Unity rule, so Default Rewarded has to reload
 * from Unity instead of the test network.
 */
package fi.draneto.redecor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsCustomPropertyTest {

    /**
     * setCustomProperty fetches the instructions again and the rule on the property now matches:
     * Default Rewarded reloads, from Unity instead of the test network.
     */
    @Test
    public void customPropertySwitchesTheWaterfall() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        app.await("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE");
        // The fetch count before the call, so the next wait only passes on a new fetch.
        int fetches = app.server.getMiRequestCount();

        app.call("setCustomProperty", "name", "segment", "value", "vip");
        DartRecorder.await(() -> app.server.getMiRequestCount() > fetches, 10_000);
        app.await("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "UNAVAILABLE");
        // Two AVAILABLE events in all: one from the first load and one after the reload.
        app.await(2, "event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE");
        app.call("showRewardedVideo", "placementName", "Default Rewarded");
        // The open must come from Unity, which proves the vip rule was used.
        app.await("event", "onOpened", "placementName", "Default Rewarded", "providerName", "Unity");
    }
}
