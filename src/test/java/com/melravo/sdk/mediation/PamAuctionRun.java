/*
 * The shared base of the auction tests. init starts the server with an instructions file, builds a
 * set-up activity and points PrivacyInfo at the server. It then registers a proxy listener on Pam
 * and starts Pam. show takes one rewarded show of Default Rewarded through to its close. Both poll
 * in rounds that idle the main looper, so Pam's posted work runs. stopServer runs after each test.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import privacy.PrivacyInfo;

/**
 * What the auction tests through Pam share: the ad server stand-in with an instructions file, Pam
 * started on an activity as the app starts it, and rewarded shows of "Default Rewarded", each
 * opened ad's provider name kept.
 */
abstract class PamAuctionRun {
    protected AdServer server;
    /**
     * These are copy-on-write lists because listener callbacks write to them while the test thread
     * reads them.
     */
    protected final List<String> opened = new CopyOnWriteArrayList<>();
    private final List<String> closed = new CopyOnWriteArrayList<>();

    /** Starts the server with the instructions file, then Pam, and waits for rewarded video. */
    protected void init(String instructions) throws Exception {
        server = AdServer.start(instructions);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyInfo.getInstance(activity).setConfigValue(server.getBaseUrl());
        // The proxy answers every AdsListener method with null and records only args[2] of
        // onOpened and onClosed.
        Pam.addAdsManagerListener((AdsListener) Proxy.newProxyInstance(AdsListener.class.getClassLoader(),
                new Class<?>[]{AdsListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onOpened")) {
                        opened.add((String) args[2]);
                    } else if (method.getName().equals("onClosed")) {
                        closed.add((String) args[2]);
                    }
                    return null;
                }));
        Pam.init(activity, "app-1", "user-1", Pam.PrivacyConsent.NON_RESTRICTED);
        await(() -> Pam.isLoaded(AdType.REWARDED_VIDEO, "Default Rewarded"));
        // After the first fill, it idles another second so the loads that follow can progress.
        idle(1000);
    }

    /** Shows a rewarded video, waits for its close, then lets the next loads run for a while. */
    protected void show() throws Exception {
        // Closes are counted before the show, so the wait is for this show's close and not an
        // earlier one.
        int shown = closed.size();
        await(() -> Pam.isLoaded(AdType.REWARDED_VIDEO, "Default Rewarded"));
        Pam.showRewardedVideo("Default Rewarded");
        await(() -> closed.size() > shown);
        idle(1000);
    }

    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 300 rounds of 100 ms, about 30 seconds, then asserts the condition one
        // last time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) throws InterruptedException {
        // Idles in 50 ms steps, so idle(1000) is 20 rounds of an idle and a sleep.
        for (long waited = 0; waited < ms; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void stopServer() {
        // server stays null when init never ran or AdServer.start threw.
        if (server != null) {
            server.stop();
        }
    }
}
