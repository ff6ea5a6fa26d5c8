/**
 * Stand-in for the Flutter embedding's MethodChannel: a named channel over which Dart calls the
 * platform side's handler and the platform side calls Dart.
 */
package io.flutter.plugin.common;

/**
 * Flutter's MethodChannel also takes a codec, StandardMethodCodec by default, and encodes each
 * call; this stub has no codec parameter.
 */
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Sets the handler of the calls that Dart makes on this channel; null removes it.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /**
     * Calls the method on the Dart side and ignores the reply.
     */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Calls the method on the Dart side; Dart's reply goes to callback, which may be null.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.invokeMethod(name, method, arguments, callback);
    }

    /**
     * Handles the calls that Dart makes on a channel.
     */
    public interface MethodCallHandler {
        /**
         * Handles one call; the handler answers it through result exactly once.
         */
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The reply to one method call.
     */
    public interface Result {
        /**
         * Replies with a value.
         */
        void success(Object result);

        /**
         * Replies with an error.
         */
        void error(String errorCode, String errorMessage, Object errorDetails);

        /**
         * Replies that the method is not implemented.
         */
        void notImplemented();
    }
}
