/*
 * Runs calls from a Flutter method channel one after another on a background thread that drives
 * the native render engine, and sends each answer back on the activity's main thread. postMessage
 * queues a call, and handle runs it, maps the method name to an Engine call and answers exactly
 * once. A "dispose" call releases the engine, clears running and shuts the executor down. After
 * that, both calls already queued and new posts get the same error.
 */
package fi.draneto.redecor;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs the render commands that EnginePlugin posts, one at a time on the renderer's own thread,
 * through the render engine's natives, and answers each call on the main thread. It stops after
 * "dispose".
 */
public class OpenGLRenderer {

    private final SurfaceTexture surfaceTexture;
    /**
     * A single thread runs the queued calls in the order they were posted, so calls posted here
     * reach the engine one at a time.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is cleared on the render thread and read through isRunning from other
     * threads.
     */
    private volatile boolean running = true;

    /**
     * A call from the "opengl_texture" channel, with the result to answer and the activity on
     * whose main thread it is answered.
     */
    public static class RenderMessage {
        final MethodCall call;
        final MethodChannel.Result result;
        final Activity activity;

        public RenderMessage(MethodCall call, MethodChannel.Result result, Activity activity) {
            this.call = call;
            this.result = result;
            this.activity = activity;
        }
    }

    /**
     * The engine draws into the texture that Flutter shows; "save" writes it out through a
     * Surface made from it.
     */
    public OpenGLRenderer(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * False once a "dispose" has been processed.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Queues the call for the render thread. After dispose it is answered "Engine is already
     * disposed".
     */
    public void postMessage(RenderMessage message) {
        try {
            thread.execute(() -> handle(message));
        } catch (RejectedExecutionException e) {
            message.activity.runOnUiThread(() -> message.result.error("0", "Engine is already disposed", null));
        }
    }

    /**
     * Calls the native of the same name with the call's arguments, named as its parameters, and
     * replies its value (setScene) or null. Unknown methods get notImplemented.
     */
    private void handle(RenderMessage message) {
        MethodCall call = message.call;
        MethodChannel.Result result = message.result;
        // Shutting down lets tasks already queued still run, so calls queued before dispose reach
        // this check and are answered without touching the released engine.
        if (!running) {
            message.activity.runOnUiThread(() -> result.error("0", "Engine is already disposed", null));
            return;
        }
        Object reply = null;
        switch (call.method) {
            case "setScene":
                reply = Engine.setScene(call.argument("jsonBodyText"), call.argument("prefix"));
                break;
            case "setView":
                Engine.setView(call.<Integer>argument("viewIndex"));
                break;
            case "setMaterials":
                Engine.setMaterials(call.argument("jsonBodyText"));
                break;
            case "render":
                Engine.render();
                break;
            case "save":
                Surface surface = new Surface(surfaceTexture);
                Engine.save(surface, call.argument("toPath"));
                surface.release();
                break;
            case "dispose":
                Engine.dispose();
                running = false;
                thread.shutdown();
                break;
            default:
                // Returns early so that an unknown method gets notImplemented and not a success as
                // well.
                message.activity.runOnUiThread(result::notImplemented);
                return;
        }
        // The lambda needs an effectively final copy of reply; every handled method except
        // setScene answers success(null).
        final Object value = reply;
        message.activity.runOnUiThread(() -> result.success(value));
    }
}
