/*
 * Calls the app's smaller method channels from the Dart side through DartRecorder. Each reply is
 * checked against state set up in Robolectric shadows or recorded by the SDKs' test hooks. Each
 * test starts a fresh MainActivity and uses its engine messenger. Tests that need the SDKs ready
 * first wait for the application's background setup with AppStartTest.startedApp.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Environment;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppChannelsTest {

    /** Calls the method, checks that it succeeded and returns the reply's value. */
    private static Object ok(DartRecorder dart, String channel, String method, Object arguments) {
        // Waits up to ten seconds for the reply. The method name is the assertion message, so a
        // failure shows which call went wrong.
        DartRecorder.Reply reply = dart.callAndWait(channel, method, arguments);
        assertEquals(method, "success", reply.kind);
        return reply.value;
    }

    @Test
    public void exitReasonIsTheLastRecordedExit() {
        DartRecorder dart = new DartRecorder(MainActivityTest.startMainActivity());
        // With no exit recorded, both values are zero, and the timestamp is a Long.
        assertEquals(Map.of("app_exit_reason", 0, "app_exit_timestamp", 0L), ok(dart, "rdc_exit_info", "getExitReason", null));

        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // The ANR exit is added after the activity has started, and the second reply shows it, so
        // the reason is read on each call.
        shadowOf(manager).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setProcessName("fi.draneto.redecor")
                .setReason(ApplicationExitInfo.REASON_ANR).setTimestamp(1_700_000_000_000L).build());
        assertEquals(Map.of("app_exit_reason", ApplicationExitInfo.REASON_ANR, "app_exit_timestamp", 1_700_000_000_000L),
                ok(dart, "rdc_exit_info", "getExitReason", null));
    }

    @Test
    public void diskSpaceIsTheDataPartitionsAvailableAndTotalBytes() {
        // Registers 1000 total, 400 free and 300 available blocks for the data directory. The
        // reply's free value uses the available count, not the free one, and each count is
        // multiplied by the block size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        DartRecorder dart = new DartRecorder(MainActivityTest.startMainActivity());
        assertEquals(Map.of("free", 300L * ShadowStatFs.BLOCK_SIZE, "total", 1000L * ShadowStatFs.BLOCK_SIZE),
                ok(dart, "storage_space", "getDiskSpaceInfo", null));
    }

    @Test
    public void appInstanceIdIsTheSameOnEachCall() {
        DartRecorder dart = new DartRecorder(MainActivityTest.startMainActivity());
        Object id = ok(dart, "firebase_analytics_ext", "getAppInstanceId", null);
        assertNotNull(id);
        // A second call must return an equal id.
        assertEquals(id, ok(dart, "firebase_analytics_ext", "getAppInstanceId", null));
    }

    @Test
    public void facebookAppEventsReachTheLogger() throws Exception {
        AppStartTest.startedApp();
        DartRecorder dart = new DartRecorder(MainActivityTest.startMainActivity());
        String channel = "facebook_app_events";
        // Each of these calls answers success with no value.
        assertNull(ok(dart, channel, "activateApp", null));
        assertNull(ok(dart, channel, "logEvent", Map.of("name", "room_finished", "parameters", Map.of("room", 42, "style", "nordic"))));
        assertNull(ok(dart, channel, "logPurchase", Map.of("amount", 9.99, "code", "EUR")));
        assertNull(ok(dart, channel, "setUserId", "u1"));
        assertNull(ok(dart, channel, "clearUserData", null));
        assertNull(ok(dart, channel, "deactivateApp", null));

        assertEquals(List.of(RuntimeEnvironment.getApplication()), AppEventsLogger.getActivatedAppsForTesting());
        AppEventsLogger.LoggedEvent event = AppEventsLogger.getLoggedEventsForTesting().get(0);
        assertEquals("room_finished", event.name);
        assertEquals(42, event.parameters.getInt("room"));
        assertEquals("nordic", event.parameters.getString("style"));
        AppEventsLogger.LoggedPurchase purchase = AppEventsLogger.getLoggedPurchasesForTesting().get(0);
        // 9.99 sent as a double comes back with fifteen decimals. BigDecimal.equals compares
        // scale, so new BigDecimal("9.99") would not match.
        assertEquals(new BigDecimal("9.990000000000000"), purchase.amount);
        assertEquals(Currency.getInstance("EUR"), purchase.currency);
        assertEquals("u1", AppEventsLogger.getUserID());
        assertEquals(1, AppEventsLogger.getClearUserDataCountForTesting());

        // A parameter that is neither a string, a number nor a boolean stops the event.
        DartRecorder.Reply listParameter = dart.callAndWait(channel, "logEvent", Map.of("name", "x", "parameters", Map.of("tags", List.of("a"))));
        assertEquals("error", listParameter.kind);
        // The refused event is not logged, so the list still holds only the first event.
        assertEquals(1, AppEventsLogger.getLoggedEventsForTesting().size());
        // flush is not one of the channel's methods, so it answers notImplemented.
        assertEquals("notImplemented", dart.callAndWait(channel, "flush", null).kind);
    }

    @Test
    public void logCrashSendsTheCrashRecordToDartOnce() throws Exception {
        AppStartTest.startedApp();
        DartRecorder dart = new DartRecorder(MainActivityTest.startMainActivity());
        String channel = "native_crash_handler";
        // Before any crash there is no record, so nothing is sent to Dart.
        assertNull(ok(dart, channel, "logCrash", null));
        assertEquals(List.of(), dart.dartCalls);

        // crashWithSIGSEGV writes a crash record and still answers success, so the test keeps
        // running.
        assertNull(ok(dart, channel, "crashWithSIGSEGV", null));
        assertNull(ok(dart, channel, "logCrash", null));
        assertEquals(1, dart.dartCalls.size());
        String sent = dart.dartCalls.get(0);
        // The record is sent back on the same channel as the method logCrashMessageFlutter, and it
        // names signal 11.
        assertTrue(sent, sent.startsWith(channel + " logCrashMessageFlutter ") && sent.contains("signal 11 (SIGSEGV)"));

        // A third logCrash adds no call, so the same record is sent to Dart only once.
        assertNull(ok(dart, channel, "logCrash", null));
        assertEquals(1, dart.dartCalls.size());
    }

    @Test
    public void crashThrowsOnTheLooper50MsLaterWithoutReplying() {
        DartRecorder dart = new DartRecorder(MainActivityTest.startMainActivity());
        // call is used instead of callAndWait because this method never answers, and waiting would
        // time out.
        DartRecorder.Reply reply = dart.call("native_crash_handler", "crash", null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 49 ms nothing has run yet. The next millisecond runs the posted crash, which
        // throws out of idleFor.
        looper.idleFor(49, TimeUnit.MILLISECONDS);
        RuntimeException crash = assertThrows(RuntimeException.class, () -> looper.idleFor(1, TimeUnit.MILLISECONDS));
        assertEquals("DEV test crash.", crash.getMessage());
        assertNull(reply.kind);
    }
}
