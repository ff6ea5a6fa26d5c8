/*
 * Collects analytics events in memory and ships them in two timed stages that communicate only
 * through files. send stamps each event with device and session fields and queues it. Every 5
 * seconds one timer drains the queue, adds the advertising id and segment lists, and writes the
 * batch as a JSON array file named "pe_" plus a timestamp. Every 8 seconds a second timer scans
 * those files and discards any older than 7 days. When an events URL and a network are available,
 * it posts each remaining file gzipped and deletes it after success, so a failed post leaves the
 * file for the next scan.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.AdvertisingIdHelper;
import app.util.AppInfo;
import app.util.ExceptionReporter;
import app.util.FileUtils;
import app.util.Logger;
import app.util.SdkConfig;

import privacy.PrivacyInfo;
import network.NetworkUtils;

import com.google.gson.Gson;
import com.melravo.sdk.common.HandledExceptionKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Coordinates sending events.
 * Receives events and writes them to disk periodically;
 * also posts pending event files when the network is available.
 */
class EventsSenderImpl implements EventsSender {

    /**
     * Static, so custom values set through any instance go into every event stamped afterwards.
     */
    private static String[] customValues = new String[3];
    private Gson gson = new Gson();
    /**
     * BlockingQueue shared between callers of send and the send timer's thread.
     */
    BlockingQueue pendingEvents = new LinkedBlockingDeque();
    /**
     * Each Timer runs its task on its own background thread, so batching and posting never run on
     * the caller's thread or on the same thread as each other.
     */
    private Timer sendTimer = new Timer();
    private Timer pendingFilesTimer = new Timer();
    private Context context;

    private Runnable sendEventsTask = new Runnable() {
        @Override
        public void run() {
            try {
                List<Event> events = new ArrayList<>();
                Event event;
                // poll drains without blocking; an event offered during the drain lands in this
                // batch or the next one.
                while ((event = (Event) pendingEvents.poll()) != null) {
                    events.add(event);
                }

                if (!events.isEmpty()) {

                    String adId;
                    // Under RESTRICTED consent the zeroed id replaces the advertising id;
                    // otherwise the id is fetched through awaitAdvertisingId on this timer thread.
                    if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                        adId = "00000000-0000-0000-0000-000000000000";
                    } else {
                        adId = AdvertisingIdHelper.awaitAdvertisingId();
                    }

                    List ecs = getCrossSegments();
                    List ems = getExternalMediationSegments();
                    StringBuilder builder = new StringBuilder();

                    builder.append("[");

                    // Each event is serialized followed by a comma, and the final comma is cut
                    // after the loop. Two events give "[{..},{..}," and then "[{..},{..}]", and
                    // the non-empty check guarantees there is a comma to cut.
                    for (Event e : events) {
                        e.put("u", adId);
                        // Segment lists are comma-joined and added only when non-empty. A failed
                        // instructions lookup yields null and leaves them out.
                        if (ecs != null && ecs.size() > 0) {
                            e.put("ecs", TextUtils.join(",", ecs));
                        }
                        if (ems != null && ems.size() > 0) {
                            e.put("ems", TextUtils.join(",", ems));
                        }
                        builder.append(gson.toJson(e.data)).append(",");
                    }

                    // delete last comma
                    builder.setLength(builder.length() - 1);

                    builder.append("]");
                    try {
                        // A write failure is reported and the batch is lost, since it has already
                        // been drained from the queue.
                        writePendingFile(context, builder.toString());
                    } catch (IOException e) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, e);
                    }
                }
            } catch (Throwable throwable) {
                // Catching everything keeps the Timer alive, because an exception escaping a
                // TimerTask would end the timer thread and stop all later batches.
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
            }
        }

        // Writes to a "pam_temp_" file first and then renames it, so the scanner, which lists only
        // "pe_" files, never reads a half-written batch.
        public void writePendingFile(Context context, String payload) throws IOException {
            long currentTime = System.currentTimeMillis();
            File temp = new File(context.getFilesDir(), "pam_temp_" + currentTime);
            File pendingEvent = new File(context.getFilesDir(), "pe_" + currentTime);
            Logger.logDebug("Writing: " + pendingEvent.getName());
            FileUtils.writeText(temp.getAbsolutePath(), payload);

            FileUtils.renameFile(temp, pendingEvent);
        }
    };


    private Runnable pendingFilesTask = new Runnable() {
        @Override
        public void run() {
            try {
                // context is assigned in the constructor before either timer is scheduled, so null
                // here means a null context was passed in.
                if (context == null) {
                    Logger.reportShouldNeverHappen();
                    return;
                }
                File root = context.getFilesDir();
                // One 512-byte buffer is reused to read every file in this pass.
                byte[] buffer = new byte[512];
                File[] pendingEvents = root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().startsWith("pe_");
                    }
                });
                if (pendingEvents == null || pendingEvents.length <= 0) {
                    return;
                }
                Logger.logDebug("Found " + pendingEvents.length + " pending files.");
                for (File pending : pendingEvents) {
                    try {
                        if (System.currentTimeMillis() - pending.lastModified() > TimeUnit.DAYS.toMillis(7)) {
                            Logger.logDebug("Deleting stale file: " + pending.getName());
                            pending.delete();
                        } else if (getEventsUrl() != null && NetworkUtils.isNetworkAvailable(context)) {
                            String path = pending.getAbsolutePath();
                            String json = FileUtils.readFile(path, buffer);
                            // Only text framed as a JSON array is posted. Other files are logged
                            // and kept, and they are retried on each scan until the 7-day age
                            // limit deletes them.
                            if (json.startsWith("[") && json.endsWith("]")) {
                                postPayload(json);
                                // Deletion happens only after postPayload returns. An IOException
                                // from it skips the delete and keeps the file for the next scan.
                                FileUtils.deleteFile(path);
                            } else {
                                ExceptionReporter.getInstance().log("Corrupt PE file found");
                            }
                        }
                    } catch (IOException e) {
                        // A failure on one file is logged and the loop goes on with the rest.
                        Logger.logError("Failed sending events. ", e);
                    }
                }
            } catch (Throwable throwable) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
            }
        }

    };

    public EventsSenderImpl(Context context) {
        this.context = context;
        // Runs first 5 seconds after construction and then every 5 seconds; the file timer starts
        // at 8 seconds and repeats every 8.
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendEventsTask.run();
            }
        }, new Date(System.currentTimeMillis() + 5 * 1000), 5 * 1000);

        pendingFilesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pendingFilesTask.run();
            }
        }, new Date(System.currentTimeMillis() + 8 * 1000), 8 * 1000);

    }

    @Override
    public void setCustomValues(String customValue1, String customValue2, String customValue3) {
        // Replaces the whole array, so all three values are set together and a null argument is
        // stored as null.
        customValues = new String[]{customValue1, customValue2, customValue3};
    }

    /**
     * Returns null when the instructions or their segments cannot be read, which the send task
     * treats as no segments.
     */
    private List getCrossSegments() {
        try {
            return MediationInstructionsLoader.getInstance().getInstructions().getCrossSegments();
        } catch (Throwable e) {
            return null;
        }
    }

    private List getExternalMediationSegments() {
        try {
            return MediationInstructionsLoader.getInstance().getInstructions().getExternalMediationSegments();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void send(Event event) {
        // These keys are reserved because addDeviceInfo or the send task sets them. The same
        // assertion also catches a sender built without a context.
        Logger.assertTrue(context != null
                        && !(event.hasKey("v") || event.hasKey("ts") ||
                        event.hasKey("event_category") || event.hasKey("pi") || event.hasKey("u") || event.hasKey("eu") || event.hasKey("sid")),
                "initApp not called OR: ts, event_category, event_name, UID, pam_app_id, external_uid, session_id  are reserved.");

        // Device info is added before the offer, so the event is complete when the timer thread
        // picks it up; same-named keys are overwritten.
        addDeviceInfo(event);
        pendingEvents.offer(event);
        Logger.logDebug(event.toString());
    }

    private void addDeviceInfo(Event evt) {
        evt.put("dp", "ANDROID");
        evt.put("osv", Build.VERSION.SDK_INT);
        evt.put("arch", AppInfo.abi);
        evt.put("pv", Pam.getPamSdkVersion());
        evt.put("hi", AppInfo.getPackageName(context));
        evt.put("hv", AppInfo.getVersionName(context));
        evt.put("cc", PrivacyInfo.forContext(context).getCountryCode());

        evt.put("v", 1);
        evt.put("ts", System.currentTimeMillis());
        evt.put("event_category", "marketing_pam");

        evt.put("pi", Pam.getAppId());
        evt.put("eu", Pam.getExternalUserId());
        evt.put("sid", Pam.getSessionId());
        evt.put("cv1", customValues[0]);
        evt.put("cv2", customValues[1]);
        evt.put("cv3", customValues[2]);

    }

    private byte[] gzip(String payload) throws IOException {
        // Encodes the JSON with the platform default charset before compressing it.
        byte[] bytes = payload.getBytes();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bos);
        zip.write(bytes);
        zip.close();
        return bos.toByteArray();
    }

    private void postPayload(String payload) throws IOException {
        String urlString = getEventsUrl();
        if (urlString == null) {
            return;
        }
        if (!SdkConfig.isEnabled()) {
            return;
        }
        HttpURLConnection connection = null;
        InputStream inStream = null;

        try {
            byte[] data = gzip(payload);
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(60 * 1000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));
            connection.setDoOutput(true);
            // Fixed-length streaming declares the gzipped byte count up front instead of buffering
            // the request body.
            connection.setFixedLengthStreamingMode(data.length);
            connection.getOutputStream().write(data);
            connection.getOutputStream().close();

            int statusCode = connection.getResponseCode();
            // A non-200 status, or a body without "result":"OK", is raised as an IOException,
            // which makes the scanner keep the file for a retry.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("ERROR posting to server, got code: " + statusCode);
            }
            inStream = connection.getInputStream();
            byte[] buffer = new byte[512];
            String response = FileUtils.readStreamText(inStream, buffer);
            if (!response.contains("\"result\":\"OK\"")) {
                throw new IOException("ERROR posting to server, could not find expected response. ");
            }
        } finally {
            // Releases the response stream and the connection whether the post succeeded or threw.
            if (inStream != null) {
                inStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null when instructions are unavailable, which blocks both scanning for upload and
     * posting.
     */
    private String getEventsUrl() {
        try {
            return MediationInstructionsLoader.getInstance().getInstructions().getEventsUrl();
        } catch (Throwable e) {
            return null;
        }
    }

}
