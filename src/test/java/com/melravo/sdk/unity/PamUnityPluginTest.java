/*
 * Drives the game-engine bridge PamUnityPlugin the way its host does and checks that calls reach
 * Pam and that callbacks come back. The SDK is set up only once for the whole class, in initOnce,
 * against an ad server started with examples/all-networks.json. That method also registers a
 * listener and a client logger. Both write text lines into the shared lists heard and logged
 * through record(). The tests then read those lists by prefix with heard() and wait on them with
 * DartRecorder.await. The integration test instead reads the PAM-TEST log tag kept by
 * Robolectric's ShadowLog.
 */
package com.melravo.sdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import android.app.Activity;

import app.util.Logger;

import com.melravo.sdk.mediation.Pam;

import fi.draneto.redecor.DartRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import privacy.PrivacyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game-engine bridge as its host uses it, with the instructions of examples/all-networks.json;
 * Pam is initialized once for the class, through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PamUnityPluginTest {
    /**
     * The number of status callbacks initOnce waits for before any test runs.
     */
    private static final int PLACEMENTS = 19;
    /** What the host's listener heard, as "callback arguments..."; the client logger's lines. */
    private static final List<String> heard = new ArrayList<>();
    private static final List<String> logged = new ArrayList<>();
    /**
     * Static and set only in initOnce, so it also tells later tests that Pam was already
     * initialized.
     */
    private static Activity activity;

    @Before
    public void initOnce() throws Exception {
        // @Before runs before every test, but Pam must be initialized only once per class, so
        // later runs return here.
        if (activity != null) {
            return;
        }
        AdServer server = AdServer.start("examples/all-networks.json");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK's server setting is pointed at the local server before init, so init fetches its
        // instructions from there.
        PrivacyInfo.getInstance(activity).setConfigValue(server.getBaseUrl());
        // Debug logging is turned on before init, so the API lines checked in the first test reach
        // the client logger.
        PamUnityPlugin.setDebugLogEnabled(true);
        PamUnityPlugin.registerClientLogger((level, identifier, message, details) -> record(logged, level, message));
        // Each callback becomes one line of fixed fields. failedToShow keeps the error in place of
        // the provider, and rewarded has no ad type.
        PamUnityPlugin.init(activity, "redecor-app", "secret", 1, new PamUnityPluginListener() {
            public void onClicked(String placement, String type, String provider, String trackingId) {
                record(heard, "clicked", placement, type, provider);
            }

            public void onClosed(String placement, String type, String provider, String trackingId, boolean completed) {
                record(heard, "closed", placement, type, provider, completed);
            }

            public void onFailedToShow(String placement, String type, String provider, String trackingId, String error) {
                record(heard, "failedToShow", placement, type, error);
            }

            public void onImpression(String placement, String type, String provider, String trackingId) {
                record(heard, "impression", placement, type, provider);
            }

            public void onOpened(String placement, String type, String provider, String trackingId) {
                record(heard, "opened", placement, type, provider);
            }

            public void onRewardedVideoCompleted(String placement, String provider, String trackingId) {
                record(heard, "rewarded", placement, provider);
            }

            public void onSdkSignal(Integer event, String message) {
                record(heard, "signal", event, message);
            }

            public void onStatusChange(String placement, String type, String status, String trackingId) {
                record(heard, "status", placement, type, status);
            }
        });
        // Waits up to 20 s for at least PLACEMENTS status lines, so the tests start with
        // placements already reported.
        DartRecorder.await(() -> heard("status").size() >= PLACEMENTS, 20_000);
    }

    /**
     * Joins the parts with single spaces. For example, "closed", "AdMob Interstitial",
     * "INTERSTITIAL", "Admob", false gives "closed AdMob Interstitial INTERSTITIAL Admob false".
     */
    private static void record(List<String> lines, Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() > 0 ? " " : "").append(part);
        }
        // Callbacks and the test thread can touch the list at the same time, so every add and read
        // holds the list's lock.
        synchronized (lines) {
            lines.add(line.toString());
        }
    }

    /**
     * Returns a copy of the heard lines that start with prefix, made under the lock. An empty
     * prefix returns them all.
     */
    private static List<String> heard(String prefix) {
        List<String> lines = new ArrayList<>();
        synchronized (heard) {
            for (String line : heard) {
                if (line.startsWith(prefix)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    @Test
    public void hostCallsReachPamAndItsListenerHearsTheCallbacks() {
        assertTrue(heard("status AdMob Interstitial INTERSTITIAL AVAILABLE").size() > 0);
        assertTrue(PamUnityPlugin.isInterstitialReady("AdMob Interstitial"));
        assertTrue(PamUnityPlugin.isRewardedVideoReady("AdMob Rewarded"));
        PamUnityPlugin.showInterstitial("AdMob Interstitial");
        // The rewarded show starts only once the interstitial has closed, so the callbacks of the
        // two shows cannot interleave in the expected list.
        DartRecorder.await(() -> heard("closed").size() == 1, 10_000);
        PamUnityPlugin.showRewardedVideo("AdMob Rewarded");
        DartRecorder.await(() -> heard("closed").size() == 2, 10_000);
        List<String> shows = new ArrayList<>(heard(""));
        // Status lines keep coming as placements reload, so they are dropped before the exact
        // comparison.
        shows.removeIf(line -> line.startsWith("status"));
        // The order per show is opened, impression, then closed; the rewarded show adds rewarded
        // before closed, and only it closes with completed true.
        assertEquals(Arrays.asList("opened AdMob Interstitial INTERSTITIAL Admob", "impression AdMob Interstitial INTERSTITIAL Admob",
                "closed AdMob Interstitial INTERSTITIAL Admob false", "opened AdMob Rewarded REWARDED_VIDEO Admob",
                "impression AdMob Rewarded REWARDED_VIDEO Admob", "rewarded AdMob Rewarded Admob",
                "closed AdMob Rewarded REWARDED_VIDEO Admob true"), shows);
        synchronized (logged) {
            assertTrue(logged.stream().anyMatch(line -> line.contains("API: showRewardedVideo: placementName=AdMob Rewarded")));
        }

        // The setters below pass straight through to Pam: each value is read back from Pam, and
        // the consent 0 maps to RESTRICTED.
        assertEquals(Pam.getPamSdkVersion(), PamUnityPlugin.getPamSdkVersion());
        PamUnityPlugin.setUserId("player-2");
        PamUnityPlugin.setServerCallbackData("callback-data");
        PamUnityPlugin.setProviderTestDevice("Admob", "device-1");
        PamUnityPlugin.setPrivacyConsent(0);
        PamUnityPlugin.setDebugLogEnabled(false);
        assertEquals("player-2", Pam.getExternalUserId());
        assertEquals("callback-data", Pam.getServerCallbackData());
        assertArrayEquals(new String[]{"device-1"}, Pam.getProviderTestDevices("Admob"));
        assertEquals(Pam.PrivacyConsent.RESTRICTED, Pam.getPrivacyConsent());
        assertFalse(Logger.isDebugEnabled());
    }

    @Test
    public void testIntegrationLoadsAndShowsEachNetwork() {
        PamUnityPlugin.testIntegration(activity);
        // Waits up to 30 s for the integration run to log its final line under PAM-TEST.
        DartRecorder.await(() -> pamTestLog().contains("* Finished."), 30_000);
        String log = pamTestLog();
        for (String network : new String[]{"ADMOB", "GAM", "FAN", "UNITY", "VUNGLE", "ADCOLONY", "FYBER", "OGURY", "HYPRMX", "IRONSOURCE"}) {
            assertTrue(network, log.contains("* " + network + " Loaded, calling show()"));
        }
        // The whole log goes in as the message, so a failure shows what the run logged.
        assertFalse(log, log.contains("ERROR"));
    }

    /**
     * Joins the message of every PAM-TEST log item, one per line.
     */
    private static String pamTestLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PAM-TEST")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
