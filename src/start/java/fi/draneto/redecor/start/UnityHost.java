/*
 * Runs the ad plugin the way a game-engine host would, inside one Robolectric test. A local ad
 * server is started from a JSON config, and its base URL is stored as the privacy config value
 * before the startup provider and the main activity are built. Only after that is the plugin
 * initialized. PrintingListener prints every callback and also keeps the static AVAILABLE set
 * current. waitUntil polls that set while pumping the main looper, so the set is the only state
 * the test thread and the callbacks share. Each show is followed by a fixed one-second pump so its
 * callbacks print before the next step.
 */
package fi.draneto.redecor.start;

import adserver.AdServer;

import android.app.Activity;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.melravo.sdk.unity.PamUnityPlugin;
import com.melravo.sdk.unity.PamUnityPluginListener;

import fi.draneto.redecor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import privacy.PrivacyInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example of the game-engine host's part: the app started as the start does it, with the ad
 * server serving examples/all-networks.json; then the host calls PamUnityPlugin with its own
 * listener and client logger, waits until ads are available, shows an interstitial and a rewarded
 * video, runs the integration test, and prints the callbacks. Run it with
 * {@code mvn test -Dtest=UnityHost}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /**
     * The placements that the listener last heard to be available.
     */
    private static final Set<String> AVAILABLE = ConcurrentHashMap.newKeySet();

    /**
     * Starts the app, then plays the host.
     */
    @Test
    public void host() throws Exception {
        AdServer adServer = AdServer.start("examples/all-networks.json");
        // Set before the initialization provider and the activity are created, so the config value
        // is already in place when app startup runs.
        PrivacyInfo.getInstance(RuntimeEnvironment.getApplication()).setConfigValue(adServer.getBaseUrl());
        // Creating the androidx startup provider under this authority runs the app's registered
        // initializers before the activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "fi.draneto.redecor.androidx-startup");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("> registerClientLogger, init");
        // Registered ahead of init so that log lines produced during initialization can also reach
        // standard output.
        PamUnityPlugin.registerClientLogger((level, identifier, message, exceptionDetails) ->
                System.out.println("  client logger: " + level + " " + identifier + " " + message));
        PamUnityPlugin.init(activity, "redecor-app", "secret", 1, new PrintingListener());
        // Waits up to 20 s for both placements to report AVAILABLE through onStatusChange. On
        // timeout the loop simply ends and nothing fails; the readiness checks below just print
        // whatever they return.
        waitUntil(() -> AVAILABLE.contains("AdMob Interstitial") && AVAILABLE.contains("AdMob Rewarded"), 20_000);
        System.out.println("> isInterstitialReady AdMob Interstitial: " + PamUnityPlugin.isInterstitialReady("AdMob Interstitial"));
        System.out.println("> isRewardedVideoReady AdMob Rewarded: " + PamUnityPlugin.isRewardedVideoReady("AdMob Rewarded"));
        System.out.println("> showInterstitial AdMob Interstitial");
        PamUnityPlugin.showInterstitial("AdMob Interstitial");
        // A condition that is never true turns waitUntil into a plain 1 s pump of the main looper.
        // This lets the interstitial's callbacks be delivered before the rewarded video is shown.
        waitUntil(() -> false, 1_000);
        System.out.println("> showRewardedVideo AdMob Rewarded");
        PamUnityPlugin.showRewardedVideo("AdMob Rewarded");
        waitUntil(() -> false, 1_000);

        System.out.println("> testIntegration");
        PamUnityPlugin.testIntegration(activity);
        // Waits up to 30 s for any PAM-TEST line containing END. Every line with that tag is then
        // printed, including ones logged before the wait began.
        waitUntil(() -> ShadowLog.getLogsForTag("PAM-TEST").stream().anyMatch(item -> item.msg.contains("END")), 30_000);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PAM-TEST")) {
            System.out.println("  PAM-TEST " + item.msg);
        }
        System.out.println("done");
    }

    /**
     * Runs the main looper while background threads work, until the condition holds or the time
     * is up.
     */
    private static void waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each round, so if it already holds the method returns at
        // once. Each round sleeps 10 ms of real time so background threads can progress, then
        // advances the main looper by the same 10 ms to run posted work. For example, ms = 1000
        // allows at most 100 rounds. The method returns silently either way, so the caller cannot
        // tell success from timeout.
        for (long waited = 0; waited < ms && !condition.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The host's listener: prints each callback with its arguments.
     */
    private static final class PrintingListener implements PamUnityPluginListener {

        /**
         * Builds one line per callback, for example "  listener: onClosed(P, T, X, id, true)";
         * null arguments print as null.
         */
        private static void print(String callback, Object... args) {
            StringBuilder line = new StringBuilder("  listener: ").append(callback).append('(');
            for (int i = 0; i < args.length; i++) {
                // The separator goes before every argument except the first, so there is never a
                // trailing comma, and a call with no arguments prints callback().
                line.append(i > 0 ? ", " : "").append(args[i]);
            }
            System.out.println(line.append(')'));
        }

        @Override
        public void onClicked(String placement, String type, String provider, String trackingId) {
            print("onClicked", placement, type, provider, trackingId);
        }

        @Override
        public void onClosed(String placement, String type, String provider, String trackingId, boolean completed) {
            print("onClosed", placement, type, provider, trackingId, completed);
        }

        @Override
        public void onFailedToShow(String placement, String type, String provider, String trackingId, String error) {
            print("onFailedToShow", placement, type, provider, trackingId, error);
        }

        @Override
        public void onImpression(String placement, String type, String provider, String trackingId) {
            print("onImpression", placement, type, provider, trackingId);
        }

        @Override
        public void onOpened(String placement, String type, String provider, String trackingId) {
            print("onOpened", placement, type, provider, trackingId);
        }

        @Override
        public void onRewardedVideoCompleted(String placement, String provider, String trackingId) {
            print("onRewardedVideoCompleted", placement, provider, trackingId);
        }

        @Override
        public void onSdkSignal(Integer event, String message) {
            print("onSdkSignal", event, message);
        }

        @Override
        public void onStatusChange(String placement, String type, String status, String trackingId) {
            print("onStatusChange", placement, type, status, trackingId);
            // Any status other than AVAILABLE, including null, removes the placement, so the set
            // holds only placements whose latest status was AVAILABLE. Calling equals on the
            // literal also keeps a null status from throwing.
            if ("AVAILABLE".equals(status)) {
                AVAILABLE.add(placement);
            } else {
                AVAILABLE.remove(placement);
            }
        }
    }
}
