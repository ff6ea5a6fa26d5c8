/*
 * Loads mediation instructions once per distinct server response. init starts a background thread
 * that creates the fetcher and then opens a one-shot latch when the advertising id callback fires.
 * getInstructions waits on that latch, fetches, and parses the body with Gson only when it differs
 * from the last one, reusing the previous result otherwise. Country and region from network
 * response headers are copied into the shared PrivacyInfo settings. init must run before
 * getInstructions, because nothing else opens the latch.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import privacy.PrivacyInfo;
import app.util.AdvertisingIdHelper;
import app.util.FileUtils;
import app.util.Logger;
import app.util.SdkConfig;
import app.util.ThreadUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MediationInstructionsLoader {

    private static MediationInstructionsLoader INSTANCE = new MediationInstructionsLoader();
    /**
     * Counted down only inside init's callback, after fetcher has been assigned on that thread, so
     * code past await sees a non-null fetcher.
     */
    private static CountDownLatch instructionsReady = new CountDownLatch(1);
    private static MediationInstructions cachedInstructions = null;
    /**
     * Body of the last successful parse; an identical body returns the stored instructions without
     * parsing again.
     */
    private String lastBody;
    private MediationInstructions instructions;
    private PrivacyInfo settings;

    private MediationInstructionsLoader() {

    }

    public static CountDownLatch getReadyLatch() {
        return instructionsReady;
    }

    private MediationInstructionsFetcher fetcher;

    private Context appContext;


    /**
     * Synchronized, so concurrent callers cannot interleave fetch, header updates and parsing, or
     * the lastBody and instructions pair.
     */
    public synchronized MediationInstructions getInstructions() throws MediationException {


        if (cachedInstructions != null)
            return cachedInstructions;

        try {
            // Blocks indefinitely if init was never called. An interrupt is rethrown unchecked.
            instructionsReady.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Clearing deletes both cache files, so the fetch below must reach the network.
        if (SdkConfig.shouldClearCache() || Pam.isDebugReloadMediationInstructions()) {
            Logger.logDebug("DebugSettings: Clearing cache so we get fresh MI.");
            fetcher.clear();
        }

        MediationInstructionsFetcher.FetchResponse response = fetcher.fetch(appContext);
        // Cache hits return the same body text, so repeated calls inside the max-age window skip
        // parsing.
        if (response.getBody().equals(lastBody)) {
            return this.instructions;
        }

        lastBody = response.getBody();

        // Runs before parsing, so location headers are stored even when the body later fails to
        // parse.
        applyResponseHeaders(response);

        String instructionsBody = lastBody;
        MediationInstructions instructions = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(AdUnitInfo.class, new AdUnitInfoDeserializer());
            Gson gson = gsonBuilder.create();
            instructions = gson.fromJson(instructionsBody, MediationInstructions.class);
            instructions.setHashCode(instructionsBody.hashCode());
        } catch (Throwable e) {
            // Only a JSON syntax error expires the disk cache, forcing revalidation next time.
            // Every failure clears the in-memory state so the next call parses again.
            boolean isSyntaxExeception = e instanceof JsonSyntaxException;
            if (isSyntaxExeception) {
                invalidate();
            }
            this.instructions = null;
            this.lastBody = null;
            throw new MediationException("Failed deserializing mediation instructions. ", instructionsBody, e, isSyntaxExeception);

        }
        // devices marked for testing always get the PAM log enabled.
        if (instructions.getMediationSettings().isInTestMode()) {
            Logger.logInfo("*** Enabling PAM log for current device marked for testing.");
            Logger.setApiLogEnabled(true);
            Logger.setDebugEnabled(true);
        }

        this.instructions = instructions;
        return instructions;
    }

    /**
     * Expires the disk cache and forgets the last body, so the next getInstructions revalidates
     * with the server and parses again. Does nothing before init's thread has created the fetcher.
     */
    public void invalidate() {
        if (cachedInstructions != null)
            return;

        if (this.fetcher == null)
            return;

        this.fetcher.expireCache();
        lastBody = null;
        instructions = null;
    }

    /**
     * Returns at once. The fetcher appears on the background thread after a 100 ms sleep, while
     * settings is assigned on the calling thread.
     */
    public void init(final Context cxt) {
        if (cachedInstructions != null) {
            return;
        }
        appContext = cxt.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleep(100L);
                // The cache lives under the app's cache directory. The 1024 passed below is the
                // response buffer size.
                String cacheDir = FileUtils.joinPath(cxt.getCacheDir().getAbsolutePath(), "/pam/mediation_instructions/");
                fetcher = new MediationInstructionsFetcher(cacheDir, 1024);
                AdvertisingIdHelper.fetchIdAsync(new AdvertisingIdHelper.AdvertisingIdCallback() {
                    @Override
                    public void onIdReady(String advertisingId) {
                        getReadyLatch().countDown();
                    }
                });
            }
        });
        thread.start();
        settings = PrivacyInfo.getInstance(cxt);
    }


    /**
     * Cached and fallback responses carry no headers and are skipped. settings is committed once,
     * and only if country or region actually changed.
     */
    private void applyResponseHeaders(MediationInstructionsFetcher.FetchResponse response) {
        if (!response.hasHeaders())
            return;

        boolean changed = false;

        String country = getHeaderValue(response, "X-piq-country");

        if (country != null && !country.equals(settings.getCountry())) {
            settings.setCountry(country);
            changed = true;
        }

        String region = getHeaderValue(response, "X-piq-region");

        if (region != null && !region.equals(settings.getRegion())) {
            settings.setRegion(region);
            changed = true;
        }

        if (changed) {
            settings.commit();
        }
    }

    /**
     * Returns a value only when the header occurs exactly once; an absent or repeated header gives
     * null and leaves that setting unchanged.
     */
    private String getHeaderValue(MediationInstructionsFetcher.FetchResponse response, String name) {
        List header = response.getHeader(name);

        if (header == null || header.size() != 1)
            return null;

        String headerValue = (String) header.get(0);
        String.format("Extracted header %s information from MI: %s", name, headerValue);
        return headerValue;
    }


    public static MediationInstructionsLoader getInstance() {
        return MediationInstructionsLoader.INSTANCE;
    }
}
