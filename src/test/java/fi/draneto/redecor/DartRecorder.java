/*
 * Stands in for Dart in the app tests by attaching itself to the engine's DartMessenger as its
 * DartSide. Method calls go out through callFromDart with a Reply that fills in when the plugin
 * answers. Event channels are listened to through listenFromDart, and plugin calls towards Dart
 * arrive in onMethodCall. Both recorded lists are guarded by the recorder's own lock. await keeps
 * the paused main looper turning while a test waits for an answer from another thread.
 */
package fi.draneto.redecor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the Dart side in tests: sends calls through the engine's messenger, records the replies,
 * the events and the calls that the plugins send to Dart.
 */
public final class DartRecorder implements DartMessenger.DartSide {
    /**
     * One reply: "success", "error" or "notImplemented", with its value (or error code, message, details).
     */
    public static final class Reply implements MethodChannel.Result {
        /**
         * The fields are volatile because a plugin may answer on a background thread while the
         * test thread polls kind in await.
         */
        public volatile String kind;
        public volatile Object value;
        public volatile String message;
        public volatile Object details;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            // For errors the code goes into value, so tests compare reply.value with the expected
            // error code.
            value = errorCode;
            message = errorMessage;
            details = errorDetails;
        }

        @Override
        public void notImplemented() {
            // value stays null for notImplemented.
            kind = "notImplemented";
        }
    }

    /** The calls towards Dart, as "channel method arguments". */
    public final List<String> dartCalls = new ArrayList<>();
    /** The events of the listened channels, errors as "error:code". */
    public final List<Object> events = new ArrayList<>();
    private final DartMessenger messenger;

    public DartRecorder(DartMessenger messenger) {
        this.messenger = messenger;
        // Registering in the constructor means the recorder must be created before the calls it
        // should record.
        messenger.setDartSide(this);
    }

    @Override
    public synchronized void onMethodCall(String channel, String method, Object arguments, MethodChannel.Result result) {
        // Only the call is recorded; its result is never answered. The arguments are stored
        // through their toString.
        dartCalls.add(channel + " " + method + " " + arguments);
    }

    /** Sends a call; the reply's kind stays null while no answer came. Throws when no handler is set. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // callFromDart returns false when no handler is registered for the channel.
        if (!messenger.callFromDart(channel, method, arguments, reply)) {
            throw new AssertionError("no handler on " + channel);
        }
        return reply;
    }

    /** Sends a call and waits until it is answered. */
    public Reply callAndWait(String channel, String method, Object arguments) {
        Reply reply = call(channel, method, arguments);
        // kind becoming non-null is the only sign that an answer came, whatever its kind.
        await(() -> reply.kind != null, 10_000);
        return reply;
    }

    /** Listens on an event channel; the events go to {@link #events}. */
    public void listen(String channel, Object arguments) {
        messenger.listenFromDart(channel, arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                synchronized (DartRecorder.this) {
                    events.add(event);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                synchronized (DartRecorder.this) {
                    // Only the error code is kept, with a prefix so that an error can be told
                    // apart from a string event.
                    events.add("error:" + errorCode);
                }
            }
        }, null);
    }

    /** Runs the main looper and lets background threads work until the condition holds; fails after timeoutMs. */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        // The deadline uses the wall clock, and the condition is checked before each step, so a
        // condition that already holds returns at once, even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper's clock by 10 ms and runs what falls due. It
            // then sleeps 10 ms of real time so that background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
