/*
 * Checks the deep link channels. The method channel answers with the link that launched the
 * activity. The event channel streams the links of later intents, but only while Dart is
 * listening.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.engine.dart.DartMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final String EVENTS = "redecor.deeplink/events";

    private static DartMessenger messenger(ActivityController<MainActivity> controller) {
        // Uses the messenger of the given activity rather than starting a new one, so the intent
        // passed to the controller is the one that gets checked.
        return controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private static Intent view(String link) {
        // A null link gives an ACTION_VIEW intent with no data.
        return new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
    }

    @Test
    public void initialLinkIsTheLinkThatLaunchedTheActivity() {
        String link = "redecor://start/room?id=7";
        DartRecorder linked = new DartRecorder(messenger(Robolectric.buildActivity(MainActivity.class, view(link)).setup()));
        assertEquals(link, linked.callAndWait("redecor.deeplink/channel", "initialLink", null).value);
        assertEquals("notImplemented", linked.callAndWait("redecor.deeplink/channel", "otherLink", null).kind);

        DartRecorder.Reply none = new DartRecorder(MainActivityTest.startMainActivity())
                .callAndWait("redecor.deeplink/channel", "initialLink", null);
        assertEquals("success", none.kind);
        // An activity launched without data still answers success, with a null link.
        assertNull(none.value);
    }

    @Test
    public void newIntentsAreStreamedWhileDartListens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DartRecorder dart = new DartRecorder(messenger(controller));
        dart.listen(EVENTS, null);
        controller.newIntent(view("redecor://room/42"));
        // An intent without a link reaches Dart as an error with code UNAVAILABLE, not as an
        // event.
        controller.newIntent(view(null));
        messenger(controller).cancelFromDart(EVENTS, null, null);
        // This intent is sent after the cancel, so it must not appear in the events.
        controller.newIntent(view("redecor://room/43"));
        assertEquals(List.of("redecor://room/42", "error:UNAVAILABLE"), dart.events);
    }
}
