/*
 * Checks that each mediated network's placements load and play through the full show sequence,
 * using one SDK initialization shared by every test in the class. initPamOnce registers an
 * AdsListener that turns every callback into a line in the static heard list, then waits for 19
 * AVAILABLE lines. Because heard stays non-empty after that, later tests skip setup entirely. Each
 * test shows placements through showsBothTypes and reads back its own lines with shown and
 * shownUntilClosed, which filter heard by placement prefix. Writes and filtered reads of heard go
 * through methods synchronized on the class.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import android.app.Activity;

import fi.draneto.redecor.DartRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privacy.PrivacyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each ad network as the SDK joins it: Pam is initialized once for the class against the ad
 * server, with one placement per network and ad type (examples/all-networks.json); AdUnitsManager
 * builds each source's provider and preloads it. Each test shows its network's placements.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    /**
     * Must equal the number of placements in the config. If it is larger, the setup condition can
     * never hold and setup runs until the await limit.
     */
    private static final int PLACEMENTS = 19;
    /** What the app's AdsListener heard, as "placement event [provider] [completed]". */
    private static final List<String> heard = new ArrayList<>();

    @Before
    public void initPamOnce() throws Exception {
        // heard is static and is filled during the first test's setup, so every later test returns
        // here and reuses the already-initialized SDK.
        if (!heard.isEmpty()) {
            return;
        }
        AdServer server = AdServer.start("examples/all-networks.json");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyInfo.getInstance(activity).setConfigValue(server.getBaseUrl());
        Pam.addAdsManagerListener(new AdsListener() {
            public void onClicked(String placement, AdType type, String provider, String id) {
                hear(placement, "clicked", provider);
            }

            public void onClosed(String placement, AdType type, String provider, String id, boolean completed) {
                hear(placement, "closed", provider, completed);
            }

            public void onFailedToShow(String placement, AdType type, String provider, String id, AdError error) {
                // A failure line carries the error in place of a provider.
                hear(placement, "failedToShow", error);
            }

            public void onImpression(String placement, AdType type, String provider, String id) {
                hear(placement, "impression", provider);
            }

            public void onOpened(String placement, AdType type, String provider, String id) {
                hear(placement, "opened", provider);
            }

            public void onRewardedVideoCompleted(String placement, String provider, String id) {
                hear(placement, "rewarded", provider);
            }

            public void onSdkSignal(Integer code, String message) {
                // These lines start with the word signal instead of a placement name, so shown
                // never returns them for a real placement.
                hear("signal", code, message);
            }

            public void onStateChanged(String placement, AdType type, AdState state, String id) {
                // State lines end with the state's string form, for example "X Rewarded
                // AVAILABLE", which is exactly what heardCount(" AVAILABLE") counts.
                hear(placement, state);
            }
        });
        Pam.init(activity, "redecor-app", "player-1", Pam.PrivacyConsent.NON_RESTRICTED);
        // Every placement's first AVAILABLE is awaited here, so that no later test misses one.
        DartRecorder.await(() -> heardCount(" AVAILABLE") >= PLACEMENTS, 20_000);
    }

    private static synchronized void hear(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined with single spaces and no leading space. For example, hear("X",
            // "closed", "P", true) gives "X closed P true".
            line.append(line.length() > 0 ? " " : "").append(part);
        }
        heard.add(line.toString());
    }

    private static synchronized long heardCount(String suffix) {
        // Matches by suffix only, so " AVAILABLE" counts available lines from every placement
        // together.
        return heard.stream().filter(line -> line.endsWith(suffix)).count();
    }

    /** The show events heard for the placement, in order. */
    private static synchronized List<String> shown(String placement) {
        List<String> lines = new ArrayList<>();
        for (String line : heard) {
            // The trailing space in the prefix stops a placement from matching a longer name that
            // begins the same way. AVAILABLE lines are dropped and the prefix is cut off, so "X
            // Rewarded opened P" becomes "opened P".
            if (line.startsWith(placement + " ") && !line.endsWith("AVAILABLE")) {
                lines.add(line.substring(placement.length() + 1));
            }
        }
        return lines;
    }

    /**
     * The network's rewarded placement, and its interstitial one when it has one, each available,
     * shown: opened, impression, reward where rewarded, closed.
     */
    private static void showsBothTypes(String network, String provider, boolean interstitial) {
        String rewarded = network + " Rewarded";
        // Relies on setup having already heard this placement become available; the isLoaded check
        // then confirms the SDK agrees before showing.
        assertTrue(heardCount(rewarded + " AVAILABLE") > 0);
        assertTrue(Pam.isLoaded(AdType.REWARDED_VIDEO, rewarded));
        Pam.showRewardedVideo(rewarded);
        // A rewarded show must put the reward between the impression and the close, and must close
        // with completed true.
        assertEquals(Arrays.asList("opened " + provider, "impression " + provider, "rewarded " + provider,
                "closed " + provider + " true"), shownUntilClosed(rewarded));
        if (interstitial) {
            String placement = network + " Interstitial";
            assertTrue(heardCount(placement + " AVAILABLE") > 0);
            Pam.showInterstitial(placement);
            List<String> lines = shownUntilClosed(placement);
            // Only the first three lines are compared, and the close line's trailing true or false
            // is stripped. The interstitial's completed flag is therefore not part of this check.
            assertEquals(Arrays.asList("opened " + provider, "impression " + provider, "closed " + provider),
                    Arrays.asList(lines.get(0), lines.get(1), lines.get(2).replaceAll(" (true|false)$", "")));
        }
    }

    /** The show events heard for the placement, in order, once it closed. */
    private static List<String> shownUntilClosed(String placement) {
        // Waits up to 10 s for a closed line, then reads heard again so the returned list includes
        // everything up to that moment.
        DartRecorder.await(() -> shown(placement).stream().anyMatch(line -> line.startsWith("closed")), 10_000);
        return shown(placement);
    }

    @Test
    public void adMob() {
        // The second argument is the provider name as the SDK reports it, which need not match the
        // placement prefix in spelling or wording.
        showsBothTypes("AdMob", "Admob", true);
    }

    @Test
    public void googleAdManager() {
        showsBothTypes("GAM", "GAM", true);
    }

    @Test
    public void audienceNetwork() {
        showsBothTypes("FAN", "Facebook", true);
    }

    @Test
    public void unity() {
        showsBothTypes("Unity", "Unity", true);
    }

    @Test
    public void vungle() {
        showsBothTypes("Vungle", "Vungle", true);
    }

    @Test
    public void adColony() {
        showsBothTypes("AdColony", "AdColony", true);
    }

    @Test
    public void fyber() {
        showsBothTypes("Fyber", "Fyber", true);
    }

    @Test
    public void ogury() {
        showsBothTypes("Ogury", "Ogury", true);
    }

    @Test
    public void hyprMx() {
        showsBothTypes("HyprMX", "HyprMX", true);
    }

    @Test
    public void ironSourceRewardedOnly() {
        // Passes false, so only the rewarded placement is shown.
        showsBothTypes("IronSource", "IronSource", false);
    }
}
