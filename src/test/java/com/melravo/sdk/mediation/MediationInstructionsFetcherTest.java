/*
 * Tests MediationInstructionsFetcher's HTTP caching against a loopback HttpServer on /mi, whose
 * body, Cache-Control and status the tests change between fetches. The server logs the
 * If-None-Match of every request it gets. The tests use that log to count the fetches that really
 * reached the server, since fetches answered from the cache add nothing, and to see which ETag was
 * sent. Setup points PrivacyInfo at the server, grants consent and releases the advertising-ID
 * latch before building the fetcher on a cache file named mi.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import app.util.AdvertisingIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privacy.PrivacyInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediationInstructionsFetcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** The If-None-Match of each request to the server ("null" when none). */
    private final List<String> ifNoneMatch = new CopyOnWriteArrayList<>();
    /**
     * These fields are volatile because the server's handler thread reads them while the test
     * thread changes them.
     */
    private volatile String body = "{'miVersion': '1'}";
    private volatile String cacheControl = "max-age=60";
    private volatile int status = 200;
    private HttpServer server;
    private MediationInstructionsFetcher fetcher;

    /** A server of instructions whose ETag follows the body, answering 304 to a matching If-None-Match. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // base URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mi", exchange -> {
            // The ETag follows body.hashCode(), so a new body gives a new ETag and an old
            // If-None-Match no longer matches.
            String etag = "\"" + body.hashCode() + "\"";
            String sent = exchange.getRequestHeaders().getFirst("If-None-Match");
            // String.valueOf turns a missing header into "null", so every request adds exactly one
            // entry.
            ifNoneMatch.add(String.valueOf(sent));
            exchange.getResponseHeaders().add("ETag", etag);
            exchange.getResponseHeaders().add("Cache-Control", cacheControl);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A 304 is sent only while the status is 200. With 500 set, the error goes out even
            // when the ETag matches.
            if (status == 200 && etag.equals(sent)) {
                // A length of -1 sends the headers with no response body.
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        PrivacyInfo.getInstance(context).setConfigValue("http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort());
        Pam.setPrivacyConsent(Pam.PrivacyConsent.NON_RESTRICTED);
        AdvertisingIdHelper.getReadyLatch().countDown();
        fetcher = new MediationInstructionsFetcher(new File(context.getCacheDir(), "mi").getPath(), 1024);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A fresh answer is served from the cache until expireCache; an expired one is asked for again with
     * its ETag, and a 304 keeps the cached body while a new body replaces it.
     */
    @Test
    public void cacheAndETag() {
        String first = body;
        assertEquals(first, fetcher.fetch(context).getBody());
        assertEquals(first, fetcher.fetch(context).getBody());
        // The second fetch was served from the cache, because max-age=60 kept the first answer
        // fresh. So the log holds a single request, which sent no ETag.
        assertEquals(1, ifNoneMatch.size());
        fetcher.expireCache();
        cacheControl = "no-cache";
        // After expireCache this fetch goes back to the server. That answer carries no-cache, so
        // it is stored already expired and the next fetch asks again.
        assertEquals(first, fetcher.fetch(context).getBody());
        assertEquals(first, fetcher.fetch(context).getBody());
        body = "{'miVersion': '2'}";
        // The sent ETag is the one for the old body, so the server answers 200 with the new body,
        // which replaces the cached one.
        assertEquals(body, fetcher.fetch(context).getBody());
        // The two fetches after the "no-cache" answer (stored expired) sent its ETag.
        String etag = "\"" + first.hashCode() + "\"";
        assertEquals(4, ifNoneMatch.size());
        assertEquals(Arrays.asList(etag, etag), ifNoneMatch.subList(2, 4));
    }

    /** A failed fetch falls back to the cached body, or throws without one; then fetches back off without asking the server. */
    @Test
    public void failuresFallBackToTheCacheAndBackOff() {
        cacheControl = "no-cache";
        // Because of no-cache, this first body is stored expired, so the next fetch has to go to
        // the server.
        String cached = fetcher.fetch(context).getBody();
        status = 500;
        // The server answers 500, and the fetch returns the cached body instead of failing.
        assertEquals(cached, fetcher.fetch(context).getBody());
        // This fetch is backing off and never reaches the server, as the count of two at the end
        // shows.
        assertEquals(cached, fetcher.fetch(context).getBody());
        fetcher.clear();
        try {
            // With the cache cleared, the fetch, still backing off, has nothing to fall back to
            // and throws.
            fetcher.fetch(context);
            fail();
        } catch (RuntimeException expected) {
        }
        // Only the first fetch and the first failing one reached the server.
        assertEquals(2, ifNoneMatch.size());
    }
}
