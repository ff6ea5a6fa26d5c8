/*
 * Follows EventsSenderImpl from send to server. Events are written together into a pending file in
 * the app's files directory. The file stays there while the shadowed ConnectivityManager reports
 * no network, and it is posted and removed once that manager reports Wi-Fi. The helpers below
 * switch that network state, list pending files by their pe_ prefix and poll a condition while
 * idling the main looper.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import adserver.AdServer;

import app.util.AdvertisingIdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import privacy.PrivacyInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventsSenderImplTest {

    /**
     * Sent events are queued and written to a pending file, which is kept while offline; once
     * online it is posted gzipped to the instructions' events URL and deleted.
     */
    @Test
    public void eventsGoThroughAFileToTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdServer server = AdServer.start();
        // The sender reaches the local server through the instructions, so PrivacyInfo is pointed
        // at it first. Consent, the released advertising-ID latch and the loader's init all come
        // before the sender is built.
        PrivacyInfo.getInstance(context).setConfigValue(server.getBaseUrl());
        Pam.setPrivacyConsent(Pam.PrivacyConsent.NON_RESTRICTED);
        AdvertisingIdHelper.getReadyLatch().countDown();
        MediationInstructionsLoader.getInstance().init(context);
        setOnline(context, false);

        long start = System.currentTimeMillis();
        EventsSender sender = new EventsSenderImpl(context);
        sender.send(new EventsSender.Event("T1", "k", "v1"));
        sender.send(new EventsSender.Event("T2"));
        // Both events must share one file, so the poll waits for exactly one pending file before
        // reading it.
        await(() -> pending(context).length == 1, 10_000);
        String file = new String(Files.readAllBytes(pending(context)[0].toPath()));
        assertTrue(file, file.startsWith("[{") && file.contains("\"en\":\"T1\"") && file.contains("\"k\":\"v1\"") && file.contains("\"en\":\"T2\""));
        // Waits out about nine seconds offline. A pending file that outlives this and an empty
        // batch list show that nothing was posted without a network.
        await(() -> System.currentTimeMillis() - start > 9_000, 10_000);
        assertEquals(1, pending(context).length);
        assertEquals(Collections.emptyList(), server.getEventBatches());

        setOnline(context, true);
        await(() -> pending(context).length == 0, 10_000);
        // The batch the server recorded must equal the file's text, so the file's content is what
        // gets posted.
        assertEquals(file, server.getEventBatches().get(0));
    }

    private static File[] pending(Context context) {
        return context.getFilesDir().listFiles((dir, name) -> name.startsWith("pe_"));
    }

    private static void setOnline(Context context, boolean online) {
        // A null active network reads as offline, and a CONNECTED Wi-Fi network as online.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Polls every 20 ms and idles the main looper on each pass so that posted work runs. It fails
     * with "timed out" once timeoutMs has passed without the condition holding.
     */
    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
