/*
 * Serves the mediation-instructions response body from a two-file disk cache while it is
 * unexpired, and otherwise POSTs a consent payload to the server with the stored ETag so the
 * server may answer 304. A 200 or 304 rewrites the cache, with expiry taken from max-age, and
 * resets the backoff. A failed request records a backoff failure and falls back to the stale
 * cached body. If there is no cached body, the fetch throws instead. Cache hits and fallbacks come
 * back as a FetchResponse with status 200 and null headers, while network results carry the real
 * headers and status.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.Build;

import privacy.PrivacyInfo;
import app.util.AdvertisingIdHelper;
import app.util.AppInfo;
import app.util.CacheInfo;
import util.ConnectionUtils;
import app.util.DeviceInfo;
import app.util.ExceptionReporter;
import app.util.ExponentialBackoff;
import app.util.FileUtils;
import app.util.Logger;
import app.util.StringSplitter;
import app.util.StringUtils;

import com.melravo.sdk.common.HandledExceptionKeys;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MediationInstructionsFetcher {

    /**
     * Length of the byte buffer handed to readStreamText for a 200 body.
     */
    private final int maxResponseSize;
    private final String cacheDir;
    private final String cacheInfoFile;
    private final String responseBodyFile;
    /**
     * Checked before every network attempt, reset after a successful fetch and told of each
     * failure caught in fetch; built with the arguments 10 and 600.
     */
    private final ExponentialBackoff backoff;

    public MediationInstructionsFetcher(String cacheDir, int maxResponseSize) {
        this.maxResponseSize = maxResponseSize;
        // The body file and the cache-info file form one cache entry, and hasCache requires both
        // to exist.
        this.responseBodyFile = FileUtils.joinPath(cacheDir, "F9");

        this.cacheInfoFile = FileUtils.joinPath(cacheDir, "C9");
        this.cacheDir = cacheDir;
        this.backoff = new ExponentialBackoff(10, 60 * 10);
    }

    /**
     * Returns the max-age in seconds, or 0 when the header is empty, the directive is absent or
     * its value is malformed; 0 makes the entry expire at write time. Example: "no-cache,
     * max-age=300" splits into two tokens, the second splits into ["max-age", "300"], and the
     * result is 300.
     */
    private int parseMaxAge(String header) {
        if (StringUtils.isEmpty(header)) {
            // if cache-control header is not sent, just return 0 seconds! So we don't cache at all.
            return 0;
        }

        List<String> tokens = StringSplitter.of(",").withTrim().withSkipEmpty().split(header);
        for (String token : tokens) {
            // Only the first max-age token is read. "max-age=" splits to a single element because
            // empty parts are skipped, so it yields 0.
            if (token.startsWith("max-age=")) {
                List<String> nameValue = StringSplitter.of("=").withTrim().withSkipEmpty().split(token);
                if (nameValue.size() != 2) {
                    Logger.logWarningMessage("wrong cache format: " + token);
                    return 0; // ignore if mal formatted
                }
                try {
                    return Integer.valueOf(nameValue.get(1));
                } catch (NumberFormatException e) {
                    Logger.logWarningMessage("wrong cache format: " + token);
                    return 0; // ignore if mal formatted
                }
            }
        }
        return 0; // ignore if max-age is not specified
    }

    private void log(String msg) {

    }



    /**
     * Steps run in a fixed order: build the URL, try the cache, check the backoff, then go to the
     * network. Must be called after cacheDir is usable; it throws a RuntimeException when both
     * network and cache fail.
     */
    public MediationInstructionsFetcher.FetchResponse fetch(Context context) {
        String apiUrl = ConfigValueProvider.getInstance().getConfigValue(context);
        String appId = Pam.getAppId();

        // Only the external user id is URL-encoded; the other values are inserted as they are.
        // Under RESTRICTED consent an all-zero identifier replaces the advertising id.
        String url = String.format("%s/mi?appId=%s&mivc=9&avc=%s&pid=%s&p=android&" +
                        "idfa=%s&pv=%s&dpv=%s&lat=%s&pc=%s&u=%s&" +
                        "arch=%s&ncpus=%s&ram=%s",
                apiUrl, appId,
                AppInfo.getVersionCode(context),
                AppInfo.getPackageName(context),
                Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED ? "00000000-0000-0000-0000-000000000000" : AdvertisingIdHelper.awaitAdvertisingId(),
                Pam.getPamSdkVersion(),
                Build.VERSION.SDK_INT,
                AdvertisingIdHelper.isLimitAdTracking(),
                Pam.getPrivacyConsent().name(),
                encodeParam(StringUtils.nullToEmpty(Pam.getExternalUserId())),
                AppInfo.abi,
                DeviceInfo.getCpuCount(),
                DeviceInfo.getTotalMemoryMb(context)
        );

        log("got request for: " + url);

        // now we check if we have anything in cache, if we have a valid cache, we serve it.
        CacheInfo cacheInfo = null;
        String cacheResponseBody = null;
        // A read failure in either file deletes both, so this call proceeds with no fallback body
        // and no ETag.
        if (hasCache()) {
            try {
                cacheInfo = new CacheInfo(this.cacheInfoFile);
                cacheInfo.load();
                cacheResponseBody = FileUtils.readFileText(this.responseBodyFile);
            } catch (IOException e) {
                // invalid cache. deleting
                Logger.logError("Could not read from cache, or cache is invalid. deleting cache.");
                deleteCache();
                cacheInfo = null;
                cacheResponseBody = null;
            }
        }

        String etag = null; // this will be passed to server to check if data is changed.

        // An unexpired entry is returned without any network use. An expired one keeps its body as
        // the fallback and its ETag for revalidation.
        if (cacheInfo != null) {
            if (!cacheInfo.isExpired()) {
                log("returning cached response.");
                return new FetchResponse(null, cacheResponseBody, HttpURLConnection.HTTP_OK);
            }
            Logger.logEnterIfDebug();

            if (cacheInfo.hasEtag()) {
                log("using etag: " + cacheInfo.getEtag());
                etag = cacheInfo.getEtag(); // will send Etag for cache validation.
            }
        }

        // if we reached here, we have an invalid or non-existing cache.
        // have to fetch from server.

        //just-in-case. check against throttling
        if (!this.backoff.isReady()) {
            // Without a cached body this throws, and no backoff failure is recorded.
            return fallbackOnError(cacheResponseBody, new RuntimeException("Server calls on backoff"));
        }

        HttpURLConnection urlConnection = null;
        try {

            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // 10000 * 3 / 2 = 15000 ms, used for both the connect and the read timeout.
            urlConnection.setConnectTimeout(10000 * 3 / 2);
            urlConnection.setReadTimeout(10000 * 3 / 2);


            // Encoded through encodeParam, which substitutes "N/A" if UTF-8 encoding fails.
            urlConnection.setRequestProperty("X-Device-Model", encodeParam(Build.MODEL));
            urlConnection.setRequestProperty("X-Device-Manufacturer", encodeParam(Build.MANUFACTURER));
            urlConnection.setRequestProperty("X-Install-Time", String.valueOf(PrivacyInfo.getInstance(context).getInstallTime()));

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            // Lets the server reply 304, which reuses the cached body instead of downloading it
            // again.
            if (etag != null) {
                urlConnection.setRequestProperty("If-None-Match", etag);
            }
            // The payload is spliced into the JSON text unquoted, so it must already be JSON; an
            // empty payload becomes the literal null, giving {"cmpPayload": null}.
            String cmpPayload=com.melravo.sdk.cmp.CmpPayloadParser.getInstance().getPayload();
            if (StringUtils.isEmpty(cmpPayload)) {
                cmpPayload="null";
            }
            String jsonString = "{\n"+"\"cmpPayload\": " + cmpPayload + "\n}";

            // The stream is closed before getResponseCode, so the request body is complete when
            // the response is read.
            try (DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream())) {
                out.write(jsonString.getBytes("UTF-8"));
            }

            int responseCode = urlConnection.getResponseCode();
            log("Got response: " + responseCode);
            // Any other status becomes an IOException, which the catch below turns into a backoff
            // failure plus cache fallback.
            if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED && responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Got error response: " + responseCode);
            }

            String responseBody;
            InputStream inStream;

            // A 304 returns the old body, but writeCache below still runs and sets a fresh expiry
            // from the new headers.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // nothing changed, return the cached data as is.
                responseBody = cacheResponseBody;
            } else {
                Logger.assertTrue(responseCode == HttpURLConnection.HTTP_OK);

                // The loader constructs this class with 1024, so the buffer is 1024 bytes.
                byte[] rawResponse = new byte[this.maxResponseSize];
                inStream = urlConnection.getInputStream();
                try {
                    responseBody = FileUtils.readStreamText(inStream, rawResponse);
                } finally {
                    if (inStream != null)
                        inStream.close();
                }

            }
            log("saving to local cache");

            // Runs before backoff.reset(); writeCache catches its own IOExceptions, so a cache
            // write failure does not fail the fetch.
            writeCache(urlConnection, responseBody);

            // we succeeded fetching from server. now we can reset backoff
            this.backoff.reset();

            // Real headers are returned here so the loader can read country and region from them.
            return new FetchResponse(urlConnection.getHeaderFields(), responseBody, responseCode);
        } catch (Exception e) {
            this.backoff.recordFailure();
            return fallbackOnError(cacheResponseBody, e);
        } finally {
            // Runs on every path, including when fallbackOnError throws.
            ConnectionUtils.close(urlConnection);
        }
    }

    /**
     * Writes an expiration of 0 into the cache-info file. If the write fails, both files are
     * deleted, so the next fetch goes to the network either way.
     */
    public void expireCache() {
        try {
            CacheInfo cacheInfo = new CacheInfo(this.cacheInfoFile);
            cacheInfo.setExpiration(0L);
            cacheInfo.save();
        } catch (IOException e) {
            Logger.logError("Error writing cache", e);
            // invalidating cache
            deleteCache();
        }
    }

    private boolean hasCache() {
        return FileUtils.exists(this.responseBodyFile) && FileUtils.exists(this.cacheInfoFile);
    }

    private void deleteCache() {
        Logger.logDebug("deleting cache ");
        FileUtils.deleteFiles(new String[]{this.responseBodyFile, this.cacheInfoFile});
    }

    /**
     * Returns the stale body as a 200 with null headers. With no body it throws a RuntimeException
     * whose cause is the original exception.
     */
    private MediationInstructionsFetcher.FetchResponse fallbackOnError(String cacheResponseBody, Exception e) {
        // we don't cache exceptions, we re-throw if we don't have cache.
        Logger.logWarning("Error fetching from the network: " + e.getMessage(), e);
        if (cacheResponseBody == null) {
            String msg = "Failed fetching from the network, and local cache does not exist. :" + e.getMessage();
            Logger.logError("No cached version, Re-throwing the error");
            throw new RuntimeException(msg, e);
        }
        Logger.logDebug("Returning a stale, valid, cached response.");
        return new MediationInstructionsFetcher.FetchResponse(null, cacheResponseBody, HttpURLConnection.HTTP_OK);

    }

    /**
     * Skips a null body. Expiry is now plus maxAge seconds: for max-age=300 written at time T ms,
     * it is T + 300000. Metadata is saved before the body, and either failure deletes both files.
     */
    private void writeCache(HttpURLConnection urlConnection, String responseBody) {

        if (responseBody == null || urlConnection == null)
            return;

        FileUtils.makeDir(this.cacheDir, true);

        String responseEtag = urlConnection.getHeaderField("ETag");

        String cacheControl = urlConnection.getHeaderField("Cache-Control");
        // Used only when Cache-Control is absent; if neither header is present, maxAge is 0.
        if (cacheControl == null)
            cacheControl = urlConnection.getHeaderField("X-piq-cache-control");

        int maxAge = parseMaxAge(cacheControl);
        // the cache info keeps the expiration time and the etag of the response.
        CacheInfo cacheInfo = new CacheInfo(this.cacheInfoFile);
        long now = System.currentTimeMillis();
        long expiresAt = now + (1000L * maxAge);
        cacheInfo.setExpiration(expiresAt);
        cacheInfo.setEtag(responseEtag);

        try {
            log("caching response with following cache-info:" + cacheInfo + " " + ((expiresAt - now) / 1000) + " seconds from now.");
            cacheInfo.save();
            FileUtils.writeText(this.responseBodyFile, responseBody);
        } catch (IOException e) {
            Logger.logError("Error writing cache", e);
            // invalidating cache
            deleteCache();
        }


    }

    public void clear() {
        deleteCache();
    }


    /**
     * Headers are null for cache hits and fallbacks; hasHeaders tells the two cases apart.
     */
    public static class FetchResponse {

        private final Map headers;
        private final String body;
        private final int statusCode;

        public FetchResponse(Map headers, String body, int statusCode) {
            this.headers = headers;
            this.body = body;
            this.statusCode = statusCode;
        }

        public String getBody() {
            return body;
        }

        /**
         * Gives an empty list when there are no headers at all, but whatever the map holds,
         * possibly null, for a missing key.
         */
        @SuppressWarnings("unchecked")
        public List getHeader(String key) {
            if (headers == null)
                return new LinkedList();

            return (List) headers.get(key);
        }

        public boolean hasHeaders() {
            return this.headers != null;
        }
    }

    /**
     * Form-style encoding, so a space becomes "+". For example, "Pixel 7" gives "Pixel+7".
     */
    private String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            return "N/A";
        }
    }

}
