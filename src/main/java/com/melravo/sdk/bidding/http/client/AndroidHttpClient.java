/*
 * Sends one JSON POST per call over a fresh HttpURLConnection, using the timeouts set beforehand.
 * Any answer becomes an HttpResponse holding the URL, the status and the UTF-8 body. The setters
 * must be called before postJson to take effect, and the connection is always disconnected when
 * the call ends, whether it returns or throws.
 */
package com.melravo.sdk.bidding.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP client over HttpURLConnection with its own connection and read timeouts.
 */
public class AndroidHttpClient {

    /**
     * Timeouts in milliseconds; 0 means no timeout.
     */
    private int connectionTimeout;
    private int readTimeout;

    public void setConnectionTimeout(int connectionTimeoutMs) {
        this.connectionTimeout = connectionTimeoutMs;
    }

    public void setReadTimeout(int readTimeoutMs) {
        this.readTimeout = readTimeoutMs;
    }

    /**
     * POSTs a JSON body and returns the status and body of the answer, whatever the status.
     * Throws IOException when no answer arrives.
     */
    public HttpResponse postJson(String url, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            byte[] body = jsonBody.getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends the exact byte count as Content-Length instead of
            // buffering the body. It must be set before getOutputStream. It uses the byte length,
            // not the character count, so "é" counts as 2.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more, getInputStream would throw, so the error stream is read
            // instead; that stream may be null, and readFully turns null into an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(url, status, readFully(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String readFully(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all reads, keeps intact a multi-byte UTF-8 character that
            // straddles two 4096-byte chunks.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
