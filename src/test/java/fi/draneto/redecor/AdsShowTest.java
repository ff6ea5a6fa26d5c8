/*
 * Runs a whole rewarded show through AdsApp and then checks what reaches the test server. It looks
 * at the reward callback URL, the over-cap event and, once consent is restricted, the placeholder
 * user id. The events recorded by app.dart are the main evidence, and load-state changes are
 * filtered out so that only the show's own events are compared in order. The server checks poll
 * because callbacks and event batches are sent in the background.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsShowTest {

    /**
     * A rewarded show through HyprMX runs to the reward and the close, the server gets the reward
     * callback with HyprMX's reward, and the unit, capped at one show an hour, is not loaded again.
     * Once consent is restricted, the next reward callback carries the placeholder id, not the
     * advertising id.
     */
    @Test
    public void rewardedShowRunsToTheRewardAndTheClose() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        app.await("event", "onStateChanged", "placementName", "Shop Rewarded", "adState", "AVAILABLE");
        app.call("showRewardedVideo", "placementName", "Shop Rewarded");
        app.await("event", "onClosed", "placementName", "Shop Rewarded", "providerName", "HyprMX", "isComplete", "true");
        List<Object> shown = new ArrayList<>();
        // The listener adds to events under the recorder's lock, so reading the list takes the
        // same lock.
        synchronized (app.dart) {
            for (Object event : app.dart.events) {
                // onStateChanged can come between the show's events at any point, so it is
                // skipped. The remaining events must come in exactly the order asserted below.
                if (!"onStateChanged".equals(((Map<?, ?>) event).get("event"))) {
                    shown.add(((Map<?, ?>) event).get("event"));
                }
            }
        }
        assertEquals(Arrays.asList("onOpened", "onImpression", "onRewardedVideoCompleted", "onClosed"), shown);

        // The reward callback reaches the server asynchronously, so the test polls for it instead
        // of reading it straight away.
        DartRecorder.await(() -> !app.server.getRewardCallbacks().isEmpty(), 10_000);
        String reward = app.server.getRewardCallbacks().get(0);
        // The callback is matched as a URL-encoded query string, which is why the placement name
        // is written Shop+Rewarded.
        assertTrue(reward, reward.contains("&rn=reward&ra=1&nt=HYPRMX&pn=Shop+Rewarded&"));

        app.await("event", "onStateChanged", "placementName", "Shop Rewarded", "adState", "UNAVAILABLE");
        // The cap shows up as reason OVER_CAP inside a batched event sent to the server. Batches
        // take longer to arrive, hence the 20 second wait.
        DartRecorder.await(() -> app.server.getEventBatches().toString().contains("\"re\":\"OVER_CAP\""), 20_000);
        assertEquals(false, app.call("isLoaded", "adType", "REWARDED_VIDEO", "placementName", "Shop Rewarded"));

        app.call("setPrivacyConsent", "privacyConsent", "RESTRICTED");
        app.call("showRewardedVideo", "placementName", "Default Rewarded");
        DartRecorder.await(() -> app.server.getRewardCallbacks().size() > 1, 10_000);
        reward = app.server.getRewardCallbacks().get(1);
        // With restricted consent, the u parameter must hold the placeholder id rather than the
        // advertising id.
        assertTrue(reward, reward.contains("&u=00000000-0000-0000-0000-000000000000&"));
    }
}
