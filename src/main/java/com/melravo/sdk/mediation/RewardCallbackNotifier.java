/*
 * Reports an earned reward to the server as a form-encoded POST to "<base>/reward". execute
 * creates a new task for each request and runs it on one shared single-thread executor, so
 * notifications go out one at a time in submission order. doInBackground builds the payload once
 * and then retries the POST with exponential backoff until the server answers 200 with the body
 * "PAM-OK". If every attempt fails, it reports an exception.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.AsyncTask;

import app.util.AdvertisingIdHelper;
import app.util.AppInfo;
import app.util.DebugFlags;
import app.util.ExceptionReporter;
import app.util.ExponentialBackoff;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ThreadUtils;

import com.melravo.sdk.common.HandledExceptionKeys;

import util.ConnectionUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends Reward  callback to server.
 */
class RewardCallbackNotifier extends AsyncTask<RewardCallbackNotifier.RewardRequest, Void, Void> {
    private static String urlOverride = null;

    /**
     * Holds everything one notification needs; context is used to resolve the base URL and the
     * package name.
     */
    public static class RewardRequest {
        Reward reward;
        AdNetworkType adNetworkType;
        String placementName;
        Context context;

        public RewardRequest(Context context, Reward reward, AdNetworkType adNetworkType, String placementName) {
            this.context = context;
            this.reward = reward;
            this.adNetworkType = adNetworkType;
            this.placementName = placementName;
        }
    }


    /**
     * A single worker thread runs all reward notifications, including their backoff sleeps, so a
     * slow notification delays every one queued after it.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Private, so tasks are created only through execute, which gives each request its own
     * instance because an AsyncTask can run only once.
     */
    private RewardCallbackNotifier() {
    }

    @Override
    public Void doInBackground(RewardRequest... params) {

        String payload = "";
        // Only the first request is read; execute always passes exactly one.
        RewardRequest request = params[0];

        String baseUrl = resolveUrl(request);

        String urlString = String.format(Locale.ENGLISH, "%s/reward", baseUrl);
        // Under RESTRICTED consent a fixed placeholder id is sent, and the advertising id is never
        // awaited.
        String adId = "00000000-0000-0000-0000-000000000000";
        if (Pam.getPrivacyConsent() != Pam.PrivacyConsent.RESTRICTED) {
            adId = AdvertisingIdHelper.awaitAdvertisingId();
        }
        try {

            // Name, amount, placement and callback data are URL-encoded. nt uses the network
            // type's string form, and d is empty when there is no server callback data.
            payload = String.format(Locale.ENGLISH, "pv=%s&u=%s&ts=%s&rn=%s&ra=%s&nt=%s&pn=%s&a=%s&appId=%s&d=%s&p=ANDROID",
                    Pam.getPamSdkVersion(),
                    adId,
                    System.currentTimeMillis(),
                    URLEncoder.encode(request.reward.getName(), "UTF-8"),
                    URLEncoder.encode(request.reward.getAmount(), "UTF-8"),
                    request.adNetworkType,
                    URLEncoder.encode(request.placementName, "UTF-8"),
                    AppInfo.getPackageName(request.context),
                    Pam.getAppId(),
                    Pam.getServerCallbackData() != null ? URLEncoder.encode(Pam.getServerCallbackData(), "UTF-8") : "");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this is reported as an illegal state; the payload
            // would stay empty.
            Logger.reportShouldNeverHappen();
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, e);
        }
        ExponentialBackoff backoff = new ExponentialBackoff(1, 5);

        // up to 8 attempts, waiting with backoff between failures
        for (int i = 0; i < 8; i++) {
            HttpURLConnection connection = null;
            try {
                Logger.logDebug("Notifying server rewarded callback");
                connection = (HttpURLConnection) new URL(urlString).openConnection();
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(payload);

                writer.flush();
                writer.close();

                // HttpURLConnection throws IOException from getInputStream on error statuses, so
                // those responses reach the catch branch and get the same backoff as network
                // failures.
                int httpCode = connection.getResponseCode();

                byte[] buffer = new byte[256];
                String response = FileUtils.readStreamText(connection.getInputStream(), buffer);
                connection.getInputStream().close();

                // Success needs both a 200 status and a trimmed body of exactly "PAM-OK". Anything
                // else counts as a failure and waits before the next attempt.
                if (httpCode == HttpURLConnection.HTTP_OK && response.trim().equals("PAM-OK")) {
                    return null;
                } else {
                    backoff.recordFailure();
                    ThreadUtils.sleep(backoff.getRemainingMillis());
                }
            } catch (IOException e) {
                Logger.logWarning("Error notifying server of reward: " + payload, e);
                backoff.recordFailure();
                ThreadUtils.sleep(backoff.getRemainingMillis());
            } finally {
                // The connection is closed after every attempt, whether it succeeded or failed.
                ConnectionUtils.close(connection);
            }
        }
        // Reached only after all attempts have failed; the report includes the payload.
        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, new IllegalStateException("Exhausted all attempts to notify server reward callback for: " + payload));

        return null;
    }

    private String resolveUrl(RewardRequest request) {
        String baseUrl = ConfigValueProvider.getInstance().getConfigValue(request.context);
        // The override wins only when debug flags are on and it is non-null; otherwise the
        // configured value is used as it stands.
        if (DebugFlags.enabled && urlOverride != null) {
            baseUrl = urlOverride;
        }
        return baseUrl;
    }

    public static void execute(RewardRequest request) {
        new RewardCallbackNotifier().executeOnExecutor(executor, request);
    }
}
