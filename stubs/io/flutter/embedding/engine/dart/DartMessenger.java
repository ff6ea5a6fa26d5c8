/**
 * Stand-in for the Flutter embedding's DartMessenger: the engine's BinaryMessenger, which routes
 * channel traffic between the platform side and Dart. There is no Dart VM here, so whoever plays
 * the Dart side (the start runner, a test) uses the "from Dart" methods below and sets a DartSide
 * that receives the platform side's invokeMethod calls. Values are handed over as they are (no
 * codec). Everything runs on the caller's thread.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartMessenger implements BinaryMessenger {

    private static final String TAG = "DartMessenger";

    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    /**
     * The sink of each event channel that Dart listens to.
     */
    private final Map<String, ActiveSink> activeSinks = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    /**
     * Receives the method calls that the platform side sends to Dart.
     */
    public interface DartSide {
        /**
         * One invokeMethod call on the channel; result is null when the caller wants no reply.
         */
        void onMethodCall(String channel, String method, Object arguments, MethodChannel.Result result);
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /**
     * Hands the call to the DartSide. Without one the call is dropped, and a callback gets
     * notImplemented, as when Dart has no handler on the channel.
     */
    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        DartSide side = dartSide;
        if (side != null) {
            // Flutter delivers Dart's reply later on the platform thread; here the DartSide may
            // answer the callback before invokeMethod returns.
            side.onMethodCall(channel, method, arguments, callback);
        } else {
            Log.w(TAG, "No Dart side; dropped " + channel + " " + method);
            if (callback != null) {
                callback.notImplemented();
            }
        }
    }

    /**
     * Sets who receives the platform side's invokeMethod calls; null drops them.
     */
    public void setDartSide(DartSide side) {
        dartSide = side;
    }

    /**
     * Dart calls the method on the channel. Returns false, without touching reply, when no handler
     * is set on the channel. reply may be null. The handler answers through reply, now or later, once; a second answer
     * throws IllegalStateException. A RuntimeException from the handler becomes the reply
     * error("error", message, null).
     */
    public boolean callFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        MethodChannel.Result once = new OnceResult(reply);
        try {
            handler.onMethodCall(new MethodCall(method, arguments), once);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call " + channel + " " + method, e);
            once.error("error", e.getMessage(), null);
        }
        return true;
    }

    /**
     * Dart listens on the event channel; the events then go to events. Returns false when no
     * stream handler is set on the channel. A stream already active is cancelled first. The listen
     * reply (may be null) gets success(null), or error("error", message, null) when onListen
     * throws a RuntimeException.
     */
    public boolean listenFromDart(String channel, Object arguments, EventChannel.EventSink events, MethodChannel.Result reply) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        ActiveSink sink = new ActiveSink(events);
        ActiveSink old = activeSinks.put(channel, sink);
        if (old != null) {
            old.ended.set(true);
            try {
                handler.onCancel(null);
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to close existing event stream " + channel, e);
            }
        }
        try {
            handler.onListen(arguments, sink);
            if (reply != null) {
                reply.success(null);
            }
        } catch (RuntimeException e) {
            sink.ended.set(true);
            activeSinks.remove(channel, sink);
            Log.e(TAG, "Failed to open event stream " + channel, e);
            if (reply != null) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return true;
    }

    /**
     * Dart stops listening on the event channel; later events to the old sink are dropped. Returns
     * false when no stream handler is set on the channel. The cancel reply (may be null) gets
     * success(null), error("error", "No active stream to cancel", null) when none is active, or
     * error("error", message, null) when onCancel throws a RuntimeException.
     */
    public boolean cancelFromDart(String channel, Object arguments, MethodChannel.Result reply) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        ActiveSink old = activeSinks.remove(channel);
        if (old == null) {
            if (reply != null) {
                reply.error("error", "No active stream to cancel", null);
            }
            return true;
        }
        old.ended.set(true);
        try {
            handler.onCancel(arguments);
            if (reply != null) {
                reply.success(null);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to close event stream " + channel, e);
            if (reply != null) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return true;
    }

    /**
     * Passes events on to Dart's sink until the stream is cancelled or replaced.
     */
    private static final class ActiveSink implements EventChannel.EventSink {
        private final EventChannel.EventSink events;
        private final AtomicBoolean ended = new AtomicBoolean();

        ActiveSink(EventChannel.EventSink events) {
            this.events = events;
        }

        @Override
        public void success(Object event) {
            if (!ended.get()) {
                events.success(event);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (!ended.get()) {
                events.error(errorCode, errorMessage, errorDetails);
            }
        }
    }

    /**
     * Lets a method call be answered only once.
     */
    private static final class OnceResult implements MethodChannel.Result {
        private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
        private final MethodChannel.Result reply;
        private final AtomicBoolean done = new AtomicBoolean();

        OnceResult(MethodChannel.Result reply) {
            this.reply = reply;
        }

        /**
         * Returns the reply to answer, or a no-op one when the caller wants none.
         */
        private MethodChannel.Result take() {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            return reply != null ? reply : NO_REPLY;
        }

        @Override
        public void success(Object result) {
            take().success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            take().error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            take().notImplemented();
        }
    }
}
