/*
 * Checks how MainActivity forwards Android events to other parts of the app. Permission answers go
 * to the Dart side over the redecor.permissions/methods channel, and pause and resume go to
 * IronSource. Before each test a fresh activity is set up, and a DartRecorder is built on its
 * Flutter engine's messenger. The recorder makes the Dart calls and records what is sent back. Its
 * dartCalls list holds one "channel method argument" line per message sent to Dart.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityForwardingTest {
    private static final String CHANNEL = "redecor.permissions/methods";
    private static final String MEDIA = Manifest.permission.READ_MEDIA_IMAGES;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartRecorder dart;

    /**
     * Each test gets its own activity and recorder, so dartCalls starts empty.
     */
    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = new DartRecorder(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger());
    }

    /** Dart asks for the media permission; the call itself always answers null. */
    private void requestMediaPermission() {
        DartRecorder.Reply reply = dart.callAndWait(CHANNEL, "requestReadMediaImagesPermission", null);
        assertEquals("success", reply.kind);
        assertNull(reply.value);
    }

    @Test
    public void mediaPermissionIsAskedAndTheAnswerForwardedToDart() {
        requestMediaPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request goes out with request code 1, and nothing reaches Dart until the answer
        // arrives.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {MEDIA}, request.requestedPermissions);
        assertEquals(List.of(), dart.dartCalls);

        // Another request's answer, and an interrupted request without results, send nothing.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
        // Only the answer to code 1 that has results is forwarded: denied sends false.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(CHANNEL + " mediaPermissionRequestResult false"), dart.dartCalls);
    }

    @Test
    public void rationaleOrAGrantedPermissionIsToldToDartWithoutAsking() {
        // When the system says a rationale should be shown, Dart is told shouldShowRationale at
        // once, and no permission request is made.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA, true);
        requestMediaPermission();
        // A permission that is already granted is reported as permissionWasAlreadyGranted true,
        // again without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        requestMediaPermission();
        // Neither call made a permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of(CHANNEL + " shouldShowRationale null", CHANNEL + " permissionWasAlreadyGranted true"), dart.dartCalls);
    }

    @Test
    public void pauseAndResumeAreForwardedToIronSource() {
        // Pausing and resuming the activity through the controller should set IronSource's paused
        // flag and then clear it.
        controller.pause();
        assertTrue(IronSource.isPaused());
        controller.resume();
        assertFalse(IronSource.isPaused());
    }
}
