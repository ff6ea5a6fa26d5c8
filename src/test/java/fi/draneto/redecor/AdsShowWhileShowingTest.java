/*
 * Holds one rewarded show inside the SDK, asks for a second show in the meantime, then lets the
 * first go and expects the second to be refused. The show is held by wrapping the global events
 * sender so that it blocks on the event starting with en=SC. Two latches order the threads:
 * handling opens when the first show reaches SC, and asked opens once the second request has been
 * made.
 */
package fi.draneto.redecor;

import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.EventsSenderHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsShowWhileShowingTest {

    /**
     * A show asked for while the SDK is still handling an earlier show (held at its "SC" event)
     * is answered with onFailedToShow, not dropped.
     */
    @Test
    public void showAskedForDuringAnotherShowIsAnswered() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        app.await("event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE");
        CountDownLatch handling = new CountDownLatch(1);
        CountDownLatch asked = new CountDownLatch(1);
        // The current sender is kept so that every event, held or not, is still passed on to it.
        EventsSender sender = EventsSenderHolder.getEventsSender();
        EventsSenderHolder.setEventsSender(new EventsSender() {
            public void send(Event event) {
                if (event.toString().startsWith("en=SC,")) {
                    handling.countDown();
                    try {
                        // Blocks the SDK thread that sends SC for up to ten seconds, so the first
                        // show stays in progress while the second one is asked for.
                        asked.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                sender.send(event);
            }

            public void setCustomValues(String a, String b, String c) {
                sender.setCustomValues(a, b, c);
            }
        });
        app.call("showRewardedVideo", "placementName", "Default Rewarded");
        // The second show is asked for only after the first has reached SC, so it is certain to
        // arrive during the first show.
        DartRecorder.await(() -> handling.getCount() == 0, 10_000);
        app.call("showRewardedVideo", "placementName", "Shop Rewarded");
        // Gives the second request time to reach the SDK before the first show is released.
        AdsApp.pass(200);
        asked.countDown();
        app.await("event", "onFailedToShow", "placementName", "Shop Rewarded", "error", "INVALID_REQUEST");
    }
}
