/*
 * Sets up what every ads test in this package shares. It starts a local ad server and points the
 * SDK's server setting at it. It then runs MainActivity and records the Dart side through a
 * DartRecorder that listens on redecor.octopus/events. Tests call the redecor.octopus/channel
 * methods through call(). They count or wait for events with count() and await(), which match
 * pairs of name and value. pass() lets time go by while the looper runs. The server setting must
 * be in place before the activity is built, and init() must be called before the ads events
 * appear.
 */
package fi.draneto.redecor;

import static org.junit.Assert.assertEquals;

import adserver.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import privacy.PrivacyInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app as the ads tests drive it: the ad-server stand-in with the SDK's server setting pointed
 * at it, a running MainActivity, and the Dart side listening on the ads events.
 */
final class AdsApp {
    /**
     * Instructions for the tests: a reload period of 1 s; Default Rewarded from the test network,
     * Shop Rewarded from HyprMX (capped at one show an hour), both from Unity for the custom
     * property segment "vip"; interstitials from the test network.
     */
    static final String INSTRUCTIONS = "{'isRewardServerCallbackEnabled': true,"
            + " 'mediationSettings': {'minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds': 1},"
            + " 'placements': ["
            + "  {'placementName': 'Default Rewarded', 'adType': 'REWARDED_VIDEO', 'loadPolicy': 'ONE', 'isPreload': true},"
            + "  {'placementName': 'Shop Rewarded', 'adType': 'REWARDED_VIDEO', 'loadPolicy': 'ONE', 'isPreload': true},"
            + "  {'placementName': 'Default Interstitial', 'adType': 'INTERSTITIAL', 'loadPolicy': 'ONE', 'isPreload': true}],"
            + " 'rewarded': {'rules': ["
            + "   {'ruleId': 'vip', 'conditions': ['_segment == vip'], 'waterfall': {'TOP': ['unity_rv']}},"
            + "   {'ruleId': 'shop', 'conditions': ['placement == Shop Rewarded'], 'waterfall': {'TOP': ['hyprmx_rv']}},"
            + "   {'ruleId': 'default', 'conditions': [], 'waterfall': {'TOP': ['test_rv']}}],"
            + "  'sources': {"
            + "   'unity_rv': {'network': 'UNITY', 'appId': '5000001', 'unitId': 'Rewarded_Android', 'adType': 'REWARDED_VIDEO'},"
            + "   'hyprmx_rv': {'network': 'HYPRMX', 'appId': 'redecor', 'unitId': 'redecor:Shop_Rewarded', 'adType': 'REWARDED_VIDEO', 'cap': {'hour': 1}},"
            + "   'test_rv': {'network': 'TEST', 'appId': 'test', 'unitId': 'FILL', 'adType': 'REWARDED_VIDEO'}}},"
            + " 'interstitial': {'rules': [{'ruleId': 'int', 'conditions': [], 'waterfall': {'TOP': ['test_int']}}],"
            + "  'sources': {'test_int': {'network': 'TEST', 'appId': 'test', 'unitId': 'FILL', 'adType': 'INTERSTITIAL'}}}}";

    /**
     * Kept so tests can read the server's request and event records, drive the activity's
     * lifecycle and make raw Dart calls.
     */
    final AdServer server;
    final ActivityController<MainActivity> controller;
    final DartRecorder dart;

    /**
     * Starts the server with these instructions (null: the file in stubs/) and the app.
     */
    AdsApp(String instructions) throws IOException {
        server = AdServer.start();
        if (instructions != null) {
            server.setInstructions(instructions);
        }
        // Points the SDK at this server before MainActivity is built, so everything the app
        // fetches comes from here.
        PrivacyInfo.getInstance(RuntimeEnvironment.getApplication()).setConfigValue(server.getBaseUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartRecorder(controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger());
        // From here on every event on the ads events channel is collected in dart.events, which
        // count() reads.
        dart.listen("redecor.octopus/events", null);
    }

    /**
     * Calls a method of redecor.octopus/channel with arguments given as name, value pairs and
     * returns its success value.
     */
    Object call(String method, String... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments go in pairs, so an odd count throws ArrayIndexOutOfBoundsException. For
        // example, "adType", "REWARDED_VIDEO" gives the map {adType=REWARDED_VIDEO}.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put(arguments[i], arguments[i + 1]);
        }
        DartRecorder.Reply reply = dart.callAndWait("redecor.octopus/channel", method, map);
        // Any reply other than success fails the test, so callers only ever see the success value.
        assertEquals("success", reply.kind);
        return reply.value;
    }

    /**
     * Inits with a fixed app id, user id and consent; AdsEventsTest looks for the first two in the
     * events sent to the server.
     */
    void init() {
        call("init", "appId", "redecor-test", "userId", "player-1", "privacyConsent", "NON_RESTRICTED");
    }

    /**
     * Number of events on redecor.octopus/events with these name, value pairs.
     */
    int count(String... pairs) {
        int n = 0;
        // Holds the recorder's lock while reading its events list.
        synchronized (dart) {
            for (Object event : dart.events) {
                boolean matches = true;
                for (int i = 0; i < pairs.length; i += 2) {
                    // String.valueOf turns a missing key into "null" and other values into text.
                    // Because of &=, every pair must match, and with no pairs every event counts.
                    matches &= pairs[i + 1].equals(String.valueOf(((Map<?, ?>) event).get(pairs[i])));
                }
                n += matches ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Waits until there are at least that many such events.
     */
    void await(int times, String... pairs) {
        // Fails after 15 s if fewer than times matching events have arrived.
        DartRecorder.await(() -> count(pairs) >= times, 15_000);
    }

    void await(String... pairs) {
        await(1, pairs);
    }

    /**
     * Lets the time pass, running the main looper.
     */
    static void pass(long ms) {
        // A wall-clock deadline. The wait gets 1 s more than ms, so reaching the deadline, not the
        // timeout, is what ends it.
        long end = System.currentTimeMillis() + ms;
        DartRecorder.await(() -> System.currentTimeMillis() >= end, ms + 1000);
    }
}
