/*
 * Base FlutterActivity that registers the generated plugins and the app's own plugins on the
 * engine. It exposes deep links to Dart in two ways: "initialLink" on a method channel gives the
 * launch link, and an event channel streams links from later intents. Pause and resume are
 * forwarded to IronSource. Permission results are forwarded to the PermissionsNativePlugin created
 * in configureFlutterEngine, so that method must run before any permission result arrives.
 */
package fi.draneto.redecor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.ironsource.mediationsdk.IronSource;

import fi.draneto.redecor.ads.OctopusPlugin;
import fi.draneto.redecor.nativeCrashHandler.NativeCrashHandlerForFlutterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public abstract class RedecorBaseActivity extends FlutterActivity {

    private static final String DeepLinkChannel = "redecor.deeplink/channel";
    private static final String DeepLinkEvents = "redecor.deeplink/events";

    private String _startString;
    /**
     * Non-null only while Dart listens on the events channel. It is never registered with the
     * system; only onNewIntent calls it directly.
     */
    private BroadcastReceiver _linksReceiver;

    private PermissionsNativePlugin permissionsPlugin;

    /**
     * The receiver sends the intent's data string to the sink, or the error "UNAVAILABLE" when the
     * intent has no data.
     */
    private BroadcastReceiver createChangeReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataString = intent.getDataString();

                if (dataString == null) {
                    events.error("UNAVAILABLE", "Link unavailable", null);
                } else {
                    events.success(dataString);
                }
            }
        };
    }

    @Override
    @CallSuper
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Registers the generated plugins first and then the app's own. The crash handler and
        // Octopus plugins are shared singletons, not new instances.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine.getPlugins().add(new FirebaseAnalyticsExt());
        flutterEngine.getPlugins().add(new FacebookAppEventsPlugin());
        flutterEngine.getPlugins().add(new EnginePlugin());
        flutterEngine.getPlugins().add(new StorageSpacePlugin());
        flutterEngine.getPlugins().add(NativeCrashHandlerForFlutterPlugin.getSingletonInstanse());
        flutterEngine.getPlugins().add(OctopusPlugin.getSingletonInstance());
        // The same instance is kept so that onRequestPermissionsResult can forward results to it.
        flutterEngine.getPlugins().add(permissionsPlugin = new PermissionsNativePlugin());
        flutterEngine.getPlugins().add(new ExitReasonPlugin());
        // Tells AppsFlyer to read a push notification's deep link from the payload key "uri".
        AppsFlyerLib.getInstance().addPushNotificationDeepLinkPath("uri");

        // The link that launched the activity, answered by "initialLink" (null when there is none).
        _startString = getIntent().getDataString();
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), DeepLinkChannel)
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("initialLink")) {
                                result.success(_startString);
                            } else {
                                result.notImplemented();
                            }
                        });

        new EventChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), DeepLinkEvents)
                .setStreamHandler(
                        new EventChannel.StreamHandler() {

                            @Override
                            public void onListen(Object args, EventChannel.EventSink events) {
                                // A new listen replaces any earlier receiver, so only the latest
                                // sink gets links. After onCancel, links from new intents are
                                // dropped.
                                _linksReceiver = createChangeReceiver(events);
                            }

                            @Override
                            public void onCancel(Object args) {
                                _linksReceiver = null;
                            }
                        });
    }

    /**
     * Hands each new intent (a deep link while the activity runs) to the receiver of the current
     * "redecor.deeplink/events" listener, if any.
     */
    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (_linksReceiver != null) {
            _linksReceiver.onReceive(this, intent);
        }
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    @CallSuper
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after super, so the plugin sees the result after FlutterActivity has handled it.
        permissionsPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}
