/**
 * Stand-in for the Flutter embedding's EventChannel: a named channel over which the platform side
 * sends a stream of events to Dart while Dart listens.
 */
package io.flutter.plugin.common;

/**
 * Flutter's EventChannel takes a codec, and its EventSink also has endOfStream; sinks here have
 * only success and error.
 */
public final class EventChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Sets the handler of Dart's listen and cancel requests on this channel; null removes it.
     */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }

    /**
     * Starts and stops the stream for Dart.
     */
    public interface StreamHandler {
        /**
         * Dart started listening; events go to the sink until onCancel.
         */
        void onListen(Object arguments, EventSink events);

        /**
         * Dart stopped listening; events sent to the old sink are dropped.
         */
        void onCancel(Object arguments);
    }

    /**
     * Sends events to the listening Dart side.
     */
    public interface EventSink {
        /**
         * Sends an event.
         */
        void success(Object event);

        /**
         * Sends an error event.
         */
        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
