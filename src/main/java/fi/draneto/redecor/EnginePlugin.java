/*
 * Connects Flutter's "opengl_texture" method channel to the native Engine and an OpenGLRenderer. A
 * "prepare" call creates a square surface texture, builds a renderer on it, prepares the engine
 * and returns the texture id. Apart from "isHalfRender" and "dispose", calls go to the renderer
 * together with their result. "dispose" sends the renderer a final message and polls until it
 * stops, then releases the texture on the main thread and clears the renderer, after which further
 * calls get an error.
 */
package fi.draneto.redecor;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * EnginePlugin
 */
public class EnginePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

	private static final String TAG = "EnginePlugin";

	private Activity activity;
	private MethodChannel methodChannel;
	private TextureRegistry textures;
	private TextureRegistry.SurfaceTextureEntry textureEntry;
	private OpenGLRenderer renderer;

	/**
	 * Runs Engine.readLink on the main looper and blocks the calling thread until it finishes; if
	 * the native call or the wait throws, the trace is printed and an empty string is returned.
	 */
	public static String fdToName(final int fd) {
		FutureTask<String> fdTask = new FutureTask<>(new Callable<String>() {
			public String call() {
				String name = "";
				try {
					name = Engine.readLink(fd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return name;
			}
		});
		new Handler(Looper.getMainLooper()).post(fdTask);

		String name = "";
		try {
			name = fdTask.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
		onAttachedToEngine(binding.getBinaryMessenger(), binding.getTextureRegistry());
	}

	@Override
	public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
		Log.d(TAG, "onDetachedFromEngine");
		// Unregisters this handler so that the channel delivers no further calls to the detached
		// plugin.
		methodChannel.setMethodCallHandler(null);
		methodChannel = null;
	}

	private double getDouble(Object value) {
		// Non-Double values, including null or an Integer, map to -1.0 instead of throwing.
		return value instanceof Double ? (double) value : -1.0;
	}

	private long prepare(Map<String, Object> props) {
		textureEntry = this.textures.createSurfaceTexture();
		SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();
		// Frame dimensions
		int size = (int) getDouble(props.get("size"));
		// The buffer is square: a size of 512.0 gives a 512x512 texture, and the same size is
		// passed to Engine.prepare.
		surfaceTexture.setDefaultBufferSize(size, size);
		renderer = new OpenGLRenderer(surfaceTexture);
		Engine.prepare(size, (String) props.get("enginePath"), (String) props.get("resourcesPath"));
		// The returned id identifies this texture to the Dart side.
		return textureEntry.id();
	}

	@Override
	public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
		Map<String, Object> args = call.arguments();
		Log.d(TAG, "Got message: " + call.method);

		switch (call.method) {
			case "prepare":
				result.success(prepare(args));
				break;
			case "isHalfRender":
				result.success(Engine.isHalfRender());
				break;
			case "dispose":
				// Read once into a local, like the default branch: the poll nulls the field from
				// another thread.
				OpenGLRenderer disposedRenderer = renderer;
				if (disposedRenderer == null) {
					result.error("0", "Engine is already disposed", null);
					break;
				}
				// A new single-thread scheduler is created for each dispose call, and it shuts
				// itself down once the renderer stops.
				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

				// Polls until the renderer has stopped, then releases the texture on the main thread.
				scheduler.scheduleAtFixedRate(() -> {
					// This is checked every 25 ms starting at once; until it stops, the renderer
					// field stays set, so other calls still reach it.
					if (!disposedRenderer.isRunning()) {
						scheduler.shutdown();
						Log.d(TAG, "Engine disposed, releasing texture and surface");
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									if (textureEntry != null) {
										textureEntry.release();
										Log.d(TAG, "textureEntry released");
										textureEntry = null; // Prevent double-release
									}
								} catch (Exception e) {
									Log.e(TAG, "Error releasing texture", e);
								}
							}
						});
						// Clearing the field makes later calls, including another dispose, answer
						// with an error.
						renderer = null;
						return;
					}
					Log.d(TAG, "renderer is running check, running: " + disposedRenderer.isRunning());
				}, 0, 25, TimeUnit.MILLISECONDS);

				Log.d(TAG, "post dispose");
				// The result travels to the renderer with this message, so this branch never
				// answers it directly.
				disposedRenderer.postMessage(new OpenGLRenderer.RenderMessage(call, result, activity));
				break;

			default:
				// Without a prepared renderer, every other method answers with an error.
				OpenGLRenderer currentRenderer = renderer;
				if (currentRenderer != null) {
					currentRenderer.postMessage(new OpenGLRenderer.RenderMessage(call, result, activity));
				} else {
					result.error("0", "Engine is already disposed", null);
				}
		}
	}

	@Override
	public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
		Log.d(TAG, "onAttachedToActivity");
		// The stored activity is sent with each renderer message; it is replaced on reattach and
		// is not cleared on detach.
		activity = binding.getActivity();
	}

	@Override
	public void onDetachedFromActivity() {
		Log.d(TAG, "onDetachedFromActivity");
	}

	@Override
	public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
		Log.d(TAG, "onReattachedToActivityForConfigChanges");
		activity = binding.getActivity();
	}

	@Override
	public void onDetachedFromActivityForConfigChanges() {
		Log.d(TAG, "onDetachedFromActivityForConfigChanges");
	}


	private void onAttachedToEngine(BinaryMessenger messenger, TextureRegistry textures) {
		Log.d(TAG, "onAttachedToEngine");
		// The channel name must match the Dart side, and setting this object as handler routes
		// every call to onMethodCall.
		methodChannel = new MethodChannel(messenger, "opengl_texture");
		methodChannel.setMethodCallHandler(this);
		this.textures = textures;
	}
}
