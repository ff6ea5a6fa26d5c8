/*
 * Checks that the instructions are fetched again when the privacy consent changes and when the
 * user id changes. It matches each new fetch by its query and body, as recorded by the ad server.
 */
package fi.draneto.redecor;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AdsRefetchTest {

    /**
     * A new consent with a CMP payload, then a new user id: each time the instructions are fetched again.
     * Under restricted consent the request carries the placeholder id, not the advertising id.
     */
    @Test
    public void consentAndUserIdFetchTheInstructionsAgain() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        app.await("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE");

        // Restricted consent with a CMP payload: the next fetch must carry the consent in its
        // query and the payload in its body.
        app.call("setPrivacyConsent", "privacyConsent", "RESTRICTED", "cmpPayload", "{\"tcfString\":\"CPabc\"}");
        awaitRequest(app, r -> r.query.contains("&pc=RESTRICTED&") && r.body.contains("\"tcfString\":\"CPabc\"")
                && r.query.contains("idfa=00000000-0000-0000-0000-000000000000&"));
        // Lets that fetch end: it would overwrite an invalidation made while it runs.
        AdsApp.pass(500);
        app.call("setUserId", "userId", "player-2");
        // The user id goes out as the u query parameter.
        awaitRequest(app, r -> r.query.contains("&u=player-2&"));
    }

    /**
     * Waits up to 10 s for any recorded instructions request that matches.
     */
    private static void awaitRequest(AdsApp app, Predicate<AdServer.Request> request) {
        DartRecorder.await(() -> app.server.getMiRequests().stream().anyMatch(request), 10_000);
    }
}
