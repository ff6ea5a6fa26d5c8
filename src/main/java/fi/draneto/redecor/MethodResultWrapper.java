/*
 * Wraps a channel reply and a channel so that results and Dart-bound method calls can be produced
 * on any thread while the actual Flutter calls run on the main thread. Each method only posts a
 * task to a main-looper Handler and returns at once, so the real reply happens later, in posting
 * order.
 */
package fi.draneto.redecor;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posts method results and channel invocations to the main thread.
 */
public class MethodResultWrapper implements MethodChannel.Result {

    /**
     * Flutter expects a single reply per call, so callers should use only one of success, error or
     * notImplemented.
     */
    private final MethodChannel.Result safeResult;
    private final MethodChannel safeChannel;

    /**
     * Bound to the main looper, so posted tasks run on the main thread whichever thread posts
     * them.
     */
    private final Handler handler;

    public MethodResultWrapper(MethodChannel.Result result, MethodChannel channel) {
        safeResult = result;
        safeChannel = channel;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        handler.post(() -> safeResult.error(errorCode, errorMessage, errorDetails));
    }

    public void invokeMethod(final String method, final Object arguments) {
        // Passes a null callback, so any reply or error from Dart to this call is dropped.
        handler.post(() -> safeChannel.invokeMethod(method, arguments, null));
    }

    @Override
    public void notImplemented() {
        handler.post(
                safeResult::notImplemented
        );
    }

    @Override
    public void success(final Object result) {
        handler.post(
                () -> safeResult.success(result)
        );
    }
}
