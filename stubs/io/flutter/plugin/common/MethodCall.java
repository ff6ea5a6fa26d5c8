/**
 * Stand-in for the Flutter embedding's MethodCall: a method name and its arguments, as the Dart
 * side sent them.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {

    /**
     * The name of the called method.
     */
    public final String method;

    /**
     * The arguments: null, a value, a List or a Map, as Flutter's codec hands them over.
     */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns the arguments, cast to the caller's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /**
     * Returns the argument under key when the arguments are a Map, null when there are no
     * arguments; other arguments throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else {
            // Flutter's MethodCall also reads a key from JSONObject arguments; this stub throws
            // for them.
            throw new ClassCastException();
        }
    }
}
