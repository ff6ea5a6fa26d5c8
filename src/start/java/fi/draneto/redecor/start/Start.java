/*
 * Boots the app under Robolectric and drives it from a text file. start reads the file, starts
 * AdServer and stores its base URL through PrivacyInfo, gives the data partition the local disk's
 * sizes, runs the startup provider, creates MainActivity and installs a Dart side that prints and
 * acknowledges whatever the app sends. It then resumes the activity and hands each line to play,
 * which acts on the first word, runs the main looper's due tasks and closes the line's reply.
 * Fields keep the controller, messenger, messaging service and last answered permission request,
 * so later lines act on what earlier lines set up.
 */
package fi.draneto.redecor.start;

import adserver.AdServer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.braze.Braze;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fi.draneto.redecor.MainActivity;
import fi.draneto.redecor.RedecorFirebaseMessagingService;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import privacy.PrivacyInfo;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric the way Android would (the Application from the
 * manifest, the manifest's androidx.startup InitializationProvider, MainActivity created, started
 * and resumed), then plays the Dart side from a file of calls (system property "calls", by default
 * examples/calls.txt), one action a line, and prints what comes back. The ad server serves the
 * instructions file that the system property "instructions" names, by default its own. The system
 * property "link" launches MainActivity from that link (a VIEW intent), as Android does. Run it
 * with {@code mvn test -Dtest=Start [-Dcalls=FILE] [-Dinstructions=FILE] [-Dlink=URI]}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The calls file played when the "calls" property names none.
     */
    private static final String DEFAULT_CALLS = "examples/calls.txt";

    /**
     * Time that one step of a wait lets pass, on the main looper and for background threads.
     */
    private static final long WAIT_STEP_MS = 10;

    /**
     * The one MainActivity of the run; intent, pause, resume and grant lines all act on it.
     */
    private ActivityController<MainActivity> controller;
    private DartMessenger messenger;
    private RedecorFirebaseMessagingService messagingService;
    /**
     * The permission request already answered, so later grant lines never answer it a second time.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;

    /**
     * Starts the app and plays the calls file.
     */
    @Test
    public void start() throws Exception {
        String calls = System.getProperty("calls");
        // A missing, empty or "${"-prefixed value counts as unset and falls back to the default
        // file.
        if (calls == null || calls.isEmpty() || calls.startsWith("${")) {
            calls = DEFAULT_CALLS;
        }
        // The path is relative to the working directory; a missing file throws here, before the
        // app is started.
        List<String> lines = Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8);

        // The ad server's stand-in on a free loopback port; the SDK's server setting points at it.
        String instructions = System.getProperty("instructions");
        AdServer adServer = instructions == null || instructions.isEmpty() || instructions.startsWith("${")
                ? AdServer.start() : AdServer.start(instructions);
        // setConfigValue writes at once, so anything that reads getConfigValue from here on gets
        // this server's URL.
        PrivacyInfo.getInstance(RuntimeEnvironment.getApplication()).setConfigValue(adServer.getBaseUrl());
        System.out.println("ad server: " + adServer.getBaseUrl());

        // Robolectric's StatFs knows no sizes until told: the device's data partition gets those
        // of the disk the run is on.
        File disk = new File(".");
        // Registered before the activity is created, so storage checks made during startup already
        // see these sizes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(disk.getTotalSpace()),
                blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));

        // Robolectric has already created the Application from the manifest and called onCreate.
        Robolectric.setupContentProvider(InitializationProvider.class, "fi.draneto.redecor.androidx-startup");
        String link = System.getProperty("link");
        // Only create runs here; start and resume wait until the Dart side below is installed, so
        // messages sent while the activity starts reach it.
        controller = (link == null || link.isEmpty() || link.startsWith("${")
                ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).create();
        messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Every message to Dart is printed, and a message that waits for an answer gets
        // success(null) so the native side can go on.
        messenger.setDartSide((channel, method, arguments, result) -> {
            System.out.println("  to Dart: " + channel + " " + method + " " + format(arguments));
            if (result != null) {
                result.success(null);
            }
        });
        controller.start().resume();
        // Runs the tasks posted while starting, so their output appears before the first line's.
        idle();
        System.out.println("started: " + controller.get().getClass().getName() + ", playing " + calls);

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // Skipped lines still advance i, so i + 1 stays the file's own line number, which late
            // replies print.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                play(i + 1, line);
            } catch (JsonParseException | NumberFormatException e) {
                System.out.println("  bad line: " + e.getMessage());
            } catch (Throwable e) {
                System.out.println("  the app crashed: " + e);
                throw e;
            }
        }
        System.out.println("done");
    }

    /**
     * Bytes as StatFs blocks.
     */
    private static int blocks(long bytes) {
        // Capped at Integer.MAX_VALUE because the StatFs registration takes ints; casting a larger
        // block count directly would wrap to a wrong value.
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * Plays one line, then runs what the main looper has due and says if a reply is still owed.
     */
    private void play(int lineNumber, String line) throws Exception {
        // The first word picks the action and the rest is its argument; "wait" with no number
        // leaves rest as "", which Long.parseLong rejects as a bad line.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        PrintingReply reply = null;
        switch (words[0]) {
            case "call": {
                // The limit of 3 keeps spaces inside the JSON: "call ch m {"a": 1}" gives ch, m
                // and {"a": 1}.
                String[] parts = rest.split("\\s+", 3);
                if (parts.length < 2) {
                    System.out.println("  bad line: call <channel> <method> [json]");
                    return;
                }
                reply = new PrintingReply(lineNumber, line);
                if (!messenger.callFromDart(parts[0], parts[1], parts.length > 2 ? parseJson(parts[2]) : null, reply)) {
                    System.out.println("  no handler on " + parts[0]);
                    return;
                }
                break;
            }
            case "listen": {
                String[] parts = rest.split("\\s+", 2);
                String channel = parts[0];
                reply = new PrintingReply(lineNumber, line);
                // The sink prints each event that the channel's stream handler sends, including
                // events that arrive during later lines.
                if (!messenger.listenFromDart(channel, parts.length > 1 ? parseJson(parts[1]) : null, new PrintingSink(channel), reply)) {
                    System.out.println("  no stream handler on " + channel);
                    return;
                }
                break;
            }
            case "cancel": {
                String[] parts = rest.split("\\s+", 2);
                reply = new PrintingReply(lineNumber, line);
                if (!messenger.cancelFromDart(parts[0], parts.length > 1 ? parseJson(parts[1]) : null, reply)) {
                    System.out.println("  no stream handler on " + parts[0]);
                    return;
                }
                break;
            }
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            case "intent":
                // The intent goes to the running activity as a new intent, the way a link opens an
                // app that is already running.
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "pause":
                // The process importance is lowered only after the activity stops, and on resume
                // it is raised before restart. Code run by the lifecycle callbacks therefore sees
                // a matching process state.
                controller.pause().stop();
                setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
                System.out.println("  activity paused and stopped: the app is in the background");
                break;
            case "resume":
                setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                controller.restart().resume();
                System.out.println("  activity restarted and resumed: the app is in the foreground");
                break;
            case "push": {
                // Comparing Braze's handled-message count before and after the call shows whether
                // Braze took this message; a push whose argument is not a JSON object sends an
                // empty data map.
                int handledBefore = BrazeFirebaseMessagingService.getHandledMessages().size();
                messagingService().onMessageReceived(new RemoteMessage(toData(parseJson(rest))));
                boolean handled = BrazeFirebaseMessagingService.getHandledMessages().size() > handledBefore;
                System.out.println(handled ? "  Braze handled the message" : "  Braze did not handle the message");
                break;
            }
            case "token":
                messagingService().onNewToken(rest);
                System.out.println("  Braze push token: " + Braze.getInstance(RuntimeEnvironment.getApplication()).getRegisteredPushToken());
                break;
            case "grant":
                grant(rest);
                break;
            default:
                System.out.println("  unknown line");
                return;
        }
        // Runs the main-thread work the line posted; a reply printed after lineEnded carries the
        // line number.
        idle();
        if (reply != null) {
            reply.lineEnded();
        }
    }

    /**
     * Lets the time pass in steps: background threads run in real time while the main looper's
     * clock moves on by the same step and its due tasks run.
     */
    private void waitFor(long ms) throws InterruptedException {
        // Example: waitFor(25) sleeps and advances the looper by 10, 10 and then 5 ms; 0 or a
        // negative value does nothing.
        for (long waited = 0; waited < ms; waited += WAIT_STEP_MS) {
            long step = Math.min(WAIT_STEP_MS, ms - waited);
            Thread.sleep(step);
            // Moving the looper's clock by the same step keeps delayed main-thread tasks in line
            // with the real time the background threads just had.
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs what the main looper has due now.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user grants the permission. When the activity's last permission request asks for it and
     * is still unanswered, the request's answer goes to the activity.
     */
    private void grant(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission);
        // Only the activity's last request is checked; a grant line never answers an earlier
        // request that is still open.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return;
        }
        String[] permissions = request.requestedPermissions;
        boolean asked = false;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Example: a request for CAMERA and RECORD_AUDIO with only CAMERA granted gives
            // results GRANTED, DENIED. Granting RECORD_AUDIO later finds the request already
            // answered and sends nothing.
            asked |= permissions[i].equals(permission);
            results[i] = app.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
        if (asked) {
            answeredRequest = request;
            System.out.println("  answering permission request " + request.requestCode);
            controller.get().onRequestPermissionsResult(request.requestCode, permissions, results);
        }
    }

    /**
     * Sets how important Android deems the app's process (foreground or background).
     */
    private void setAppImportance(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        info.importance = importance;
        // The process list is replaced by this single entry, so the shadowed ActivityManager
        // reports only this app, with the given importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * The messaging service, created as Android would on the first message or token.
     */
    private RedecorFirebaseMessagingService messagingService() {
        if (messagingService == null) {
            // Created once and kept, so every push and token line reaches the same service object.
            messagingService = Robolectric.buildService(RedecorFirebaseMessagingService.class).create().get();
        }
        return messagingService;
    }

    /**
     * A push's data map: each value as a string (JSON text for values that are not strings).
     */
    private static Map<String, String> toData(Object json) {
        Map<String, String> data = new HashMap<>();
        if (json instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                Object v = e.getValue();
                // Example: {"a": "x", "n": 1, "o": {"k": true}} gives a=x, n=1 and o={"k": true};
                // a JSON null stays null.
                data.put(String.valueOf(e.getKey()), v instanceof String || v == null ? (String) v : format(v));
            }
        }
        return data;
    }

    /**
     * Parses JSON into the values Flutter's codec hands over: maps as HashMap, lists as
     * ArrayList, whole numbers as Integer (Long when too large), other numbers as Double, strings,
     * booleans and null.
     */
    static Object parseJson(String text) {
        return convert(JsonParser.parseString(text));
    }

    /**
     * Recurses into objects and arrays, so nested JSON comes back as nested maps and lists.
     */
    private static Object convert(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        } else if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        } else if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(convert(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        } else if (p.isString()) {
            return p.getAsString();
        }
        String number = p.getAsString();
        // Any decimal point or exponent gives a Double: "1.0" gives 1.0 and "1e3" gives 1000.0.
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return p.getAsDouble();
        }
        BigDecimal whole = new BigDecimal(number);
        // A whole number gets the smallest type that holds it: "7" gives Integer 7, "3000000000"
        // gives Long 3000000000, and a value beyond Long's range gives a Double.
        if (whole.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0 && whole.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
            return whole.intValue();
        } else if (whole.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0 && whole.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
            return whole.longValue();
        }
        return whole.doubleValue();
    }

    /**
     * Writes a value as JSON-like text: strings quoted, maps and lists spelled out.
     */
    static String format(Object value) {
        if (value instanceof String) {
            return new JsonPrimitive((String) value).toString();
        } else if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // sb.length() > 1 means an entry already follows the brace, so a separator is
                // needed. Keys go through format as strings, so a map from 1 to "x" prints as
                // {"1": "x"}.
                sb.append(sb.length() > 1 ? ", " : "").append(format(String.valueOf(e.getKey()))).append(": ").append(format(e.getValue()));
            }
            return sb.append("}").toString();
        } else if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? ", " : "").append(format(item));
            }
            return sb.append("]").toString();
        }
        // Numbers, booleans and null print as String.valueOf gives them, so null prints as null.
        return String.valueOf(value);
    }

    /**
     * Prints the reply to one line's call; a reply that comes after the line ended says which
     * line it answers, and a line that ends without one says so.
     */
    private static final class PrintingReply implements MethodChannel.Result {
        /**
         * print and lineEnded are synchronized because a reply can arrive on another thread while
         * the line is ending. Every reply is printed, so a handler that answers twice shows up
         * twice.
         */
        private final int lineNumber;
        private final String line;
        private boolean replied;
        private boolean ended;

        PrintingReply(int lineNumber, String line) {
            this.lineNumber = lineNumber;
            this.line = line;
        }

        private synchronized void print(String text) {
            replied = true;
            System.out.println(ended ? "  reply to line " + lineNumber + " (" + line + "): " + text : "  reply: " + text);
        }

        synchronized void lineEnded() {
            ended = true;
            // A reply printed before this point has set replied, so the line ends without "no
            // reply"; a reply that arrives later still prints with its line number.
            if (!replied) {
                System.out.println("  no reply");
            }
        }

        @Override
        public void success(Object result) {
            print("success " + format(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            print("error " + errorCode + ", " + errorMessage + ", " + format(errorDetails));
        }

        @Override
        public void notImplemented() {
            print("not implemented");
        }
    }

    /**
     * Prints the events of a listened channel as they arrive.
     */
    private static final class PrintingSink implements EventChannel.EventSink {
        private final String channel;

        PrintingSink(String channel) {
            this.channel = channel;
        }

        @Override
        public void success(Object event) {
            // Events print when they arrive, which may be during a later line.
            System.out.println("  event on " + channel + ": " + format(event));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("  error event on " + channel + ": " + errorCode + ", " + errorMessage + ", " + format(errorDetails));
        }
    }
}
