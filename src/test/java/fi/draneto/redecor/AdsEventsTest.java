/*
 * Checks that the SDK's events reach the ad server's events URL, carrying the app id and user id
 * given at init. It also checks that the files written for those events, named with a pe_ prefix,
 * are deleted afterwards.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsEventsTest {

    /** The SDK's events (init, load cycle, loaded, state change) reach the events URL, and their files are deleted. */
    @Test
    public void eventsReachTheServerAndTheirFilesAreDeleted() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        DartRecorder.await(() -> app.server.getEventNames().containsAll(Arrays.asList("AI", "LC", "OL", "OSC")), 20_000);
        // The first batch must already carry the app id and user id from AdsApp.init.
        String batch = app.server.getEventBatches().get(0);
        assertTrue(batch, batch.contains("\"pi\":\"redecor-test\"") && batch.contains("\"eu\":\"player-1\""));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Passes once no file starting with pe_ is left in the app's files folder.
        DartRecorder.await(() -> files.list((dir, name) -> name.startsWith("pe_")).length == 0, 10_000);
    }
}
