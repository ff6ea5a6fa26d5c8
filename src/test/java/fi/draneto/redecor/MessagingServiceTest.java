/*
 * Checks that the app's Firebase messaging service passes Braze pushes to Braze while the app is
 * in the background, ignores other pushes, and hands new push tokens to Braze.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.braze.Braze;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void messagingServiceHandsBackgroundBrazePushAndTokenToBraze() throws Exception {
        AppStartTest.startedApp();
        RunningAppProcessInfo process = new RunningAppProcessInfo("fi.draneto.redecor", 1, null);
        // The app's process is marked as cached, so the service sees the app as being in the
        // background when the pushes arrive.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        RedecorFirebaseMessagingService service = Robolectric.buildService(RedecorFirebaseMessagingService.class).create().get();
        Map<String, String> braze = new HashMap<>();
        // The _ab key marks the message as a Braze push. The second message lacks it and is not
        // handed over.
        braze.put("_ab", "true");
        braze.put("t", "Your room is ready");
        RemoteMessage push = new RemoteMessage(braze);
        service.onMessageReceived(push);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("t", "not from Braze")));
        assertEquals(Collections.singletonList(push), BrazeFirebaseMessagingService.getHandledMessages());

        service.onNewToken("token-1");
        // The new token must be registered with the Braze instance for this context.
        assertEquals("token-1", Braze.getInstance(service).getRegisteredPushToken());
    }
}
