/*
 * Checks that a shown rewarded ad does not load again while the app is in the background or
 * offline. Each round opens the ad, then goes to the background or offline while it is open, sees
 * the placement turn UNAVAILABLE and checks it stays unloaded. After that the app comes back and
 * the placement must turn AVAILABLE once more. The counts in the waits add up over the rounds.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsLifecycleTest {

    /**
     * In the background and offline, a shown ad is not loaded again until the app is back in
     * the foreground or online; the server gets the background and foreground events.
     */
    @Test
    public void loadingWaitsForForegroundAndNetwork() throws Exception {
        AdsApp app = new AdsApp(AdsApp.INSTRUCTIONS);
        app.init();
        // The Default Rewarded AVAILABLE event; its count grows by one with each reload.
        String[] available = {"event", "onStateChanged", "placementName", "Default Rewarded", "adState", "AVAILABLE"};
        app.await(available);

        // Pausing and stopping while the ad is open sends the app to the background.
        showAndStayUnloaded(app, 1, () -> app.controller.pause().stop());
        // Back in the foreground, a second AVAILABLE shows the reload happened.
        app.controller.restart().resume();
        app.await(2, available);

        // The second round goes offline instead, and coming back online must give a third
        // AVAILABLE.
        showAndStayUnloaded(app, 2, () -> setOnline(false));
        setOnline(true);
        app.await(3, available);
        // AB and AF are the event names the server must get for the background and foreground
        // changes.
        DartRecorder.await(() -> app.server.getEventNames().containsAll(Arrays.asList("AB", "AF")), 20_000);
    }

    /** Shows Default Rewarded, runs the step while the ad is open, then checks that it is not loaded again. */
    private static void showAndStayUnloaded(AdsApp app, int times, Runnable whileOpen) {
        app.call("showRewardedVideo", "placementName", "Default Rewarded");
        // times is the round number, so each wait looks for that round's open and UNAVAILABLE, not
        // the earlier ones.
        app.await(times, "event", "onOpened", "placementName", "Default Rewarded");
        whileOpen.run();
        app.await(times, "event", "onStateChanged", "placementName", "Default Rewarded", "adState", "UNAVAILABLE");
        // 1.5 s is longer than the 1 s reload period in the instructions, so a reload would have
        // had time to happen.
        AdsApp.pass(1500);
        assertEquals(false, app.call("isLoaded", "adType", "REWARDED_VIDEO", "placementName", "Default Rewarded"));
    }

    /** Connects or disconnects the network, and tells the registered network callbacks. */
    private static void setOnline(boolean online) {
        // Sets the active network to connected or disconnected Wi-Fi, then calls onAvailable or
        // onLost on every registered callback with the same network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }
}
