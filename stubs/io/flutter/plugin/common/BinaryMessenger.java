/**
 * Stand-in for the Flutter embedding's BinaryMessenger: the link between the platform side's
 * channels and the Dart side. The real one carries encoded bytes; this stand-in has no codec and
 * hands the values over as they are. DartMessenger is the one implementation.
 */
package io.flutter.plugin.common;

/**
 * Flutter's interface has send and setMessageHandler for byte buffers, not these per-channel
 * handler methods.
 */
public interface BinaryMessenger {

    /**
     * Sets the handler of the method calls that Dart sends on the channel; null removes it.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Sets the handler of the listen and cancel requests that Dart sends on the event channel;
     * null removes it.
     */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /**
     * Sends a method call to Dart on the channel. Dart's reply goes to the callback, which may be
     * null.
     */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
}
