/*
 * Bridges Flutter to the Pam ad mediation SDK in both directions: calls arriving on the method
 * channel are dispatched in onMethodCall to Pam, and ad lifecycle callbacks from Pam are turned
 * into string-keyed maps and pushed over the event channel. The current Activity is tracked
 * through the ActivityAware callbacks, and initSDK does nothing while none is attached. Events
 * flow onListen, then subscribeToEvents, then Pam callbacks, then instance.sendEvent, then
 * eventSink. They stop at onCancel, which clears the sink and removes the listener. The stream
 * handler is the shared static instance, while method calls are handled by the object attached to
 * the engine.
 */
package fi.draneto.redecor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.Pam;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class OctopusPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware, EventChannel.StreamHandler {

  /**
   * Commands and ad events travel on two separate channels; the event channel only carries maps
   * built by the ads listener below.
   */
  private static final String METHOD_CHANNEL_NAME = "redecor.octopus/channel";
  private static final String EVENT_CHANNEL_NAME = "redecor.octopus/events";

  /**
   * Read by every listener callback through instance.sendEvent, so events reach whichever object
   * is stored here.
   */
  private static OctopusPlugin instance;
  /**
   * Non-null only between an attach and a detach callback; while null, initSDK returns without
   * initializing or reporting anything.
   */
  private Activity activity;

  private EventChannel eventChannel;
  /**
   * Set in onListen and cleared in onCancel; sendEvent drops events while it is null, with no
   * buffering.
   */
  private EventChannel.EventSink eventSink;

  /**
   * Created once and reused, so a later onListen re-adds the same listener object instead of
   * building a new one.
   */
  private AdsListener adsListener;

  private MethodChannel methodChannel;

  /**
   * Lazily creates the shared instance on first use; the check is not synchronized.
   */
  public static OctopusPlugin getSingletonInstance() {
    if (instance == null) {
      instance = new OctopusPlugin();
    }
    return instance;
  }

  /**
   * privacyConsent must exactly match a Pam.PrivacyConsent constant name, otherwise valueOf
   * throws, and it throws on null too.
   */
  public void initSDK(String appId, String userId, String privacyConsent, String cmpPayload) {
    if (activity != null) {
      Pam.init(activity, appId, userId, Pam.PrivacyConsent.valueOf(privacyConsent), cmpPayload);
    }
  }

  public boolean isLoaded(@NonNull AdType adType, String placementName) {
    // A null placement falls back to the type-wide check, so isLoaded(type, null) asks whether any
    // ad of that type is loaded.
    if (placementName != null) {
      return Pam.isLoaded(adType, placementName);
    } else {
      return Pam.isLoaded(adType);
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    onAttachedToEngine(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
  }

  @Override
  public void onCancel(Object arguments) {
    // The sink is cleared first, so any callback still running after this point finds it null and
    // drops its event.
    eventSink = null;
    Pam.removeAdsManagerListener(adsListener);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the method channel handler is unregistered here; the event sink and the ads listener
    // are released by onCancel.
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
    eventChannel = null;
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink eventSink) {
    this.eventSink = eventSink;
    // Subscribes on every listen; the listener object itself is built only on the first call.
    subscribeToEvents();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "init": {
        // Only java.lang.Error is caught and reported as OCTOPUS_INIT; exceptions such as
        // IllegalArgumentException from an unknown consent name are not caught by this block.
        try {
          initSDK(
            call.<String>argument("appId"),
            call.<String>argument("userId"),
            call.<String>argument("privacyConsent"),
            call.<String>argument("cmpPayload")
          );

          result.success(null);
        } catch (Error e) {
          result.error("OCTOPUS_INIT", e.getMessage(), e.toString());
        }

        break;
      }
      case "setPrivacyConsent": {
        String privacyConsent = call.<String>argument("privacyConsent");
        String cmpPayload = call.<String>argument("cmpPayload");

        // The same valueOf rule applies: an unknown or null consent name throws before success is
        // sent.
        Pam.setPrivacyConsent(Pam.PrivacyConsent.valueOf(privacyConsent), cmpPayload);
        result.success(null);

        break;
      }
      case "setUserId": {
        Pam.setUserId(call.<String>argument("userId"));
        result.success(null);

        break;
      }
      case "isLoaded": {
        String adType = call.<String>argument("adType");
        String placementName = call.<String>argument("placementName");
        // adType must be an AdType constant name such as the one produced by toString in events,
        // and the reply is a plain boolean.
        result.success(isLoaded(AdType.valueOf(adType), placementName));

        break;
      }
      case "showRewardedVideo": {
        // String.valueOf turns a missing placement into the text "null" in the log, while the SDK
        // call still receives the real null.
        Log.d("octopus placementName", String.valueOf(call.<String>argument("placementName")));
        Pam.showRewardedVideo(call.<String>argument("placementName"));
        result.success(null);

        break;
      }
      case "setCustomProperty": {
        Pam.setCustomProperty(call.<String>argument("name"), call.<String>argument("value"));
        result.success(null);

        break;
      }
      default:
        // Any method name not listed above gets the standard not-implemented reply.
        result.notImplemented();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  public void sendEvent(Map<String, Object> event) {
    // Events raised while no Dart listener is attached are discarded.
    if (eventSink != null) {
      eventSink.success(event);
    }
  }

  public void subscribeToEvents() {
    if (adsListener == null) {
      adsListener = new AdsListener() {
        @Override
        public void onClicked(String placementName, AdType adType, String providerName, String trackingId) {
          // Every event map carries an "event" key naming the callback plus its arguments; enum
          // values are sent as their toString names so they cross the channel as plain strings.
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onClicked");
          event.put("placementName", placementName);
          event.put("adType", adType.toString());
          event.put("providerName", providerName);
          event.put("trackingId", trackingId);

          instance.sendEvent(event);
        }

        @Override
        public void onClosed(String placementName, AdType adType, String providerName, String trackingId, boolean isComplete) {
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onClosed");
          event.put("placementName", placementName);
          event.put("adType", adType.toString());
          event.put("providerName", providerName);
          event.put("trackingId", trackingId);
          // Autoboxed to Boolean, so the Dart side receives a bool under "isComplete".
          event.put("isComplete", isComplete);

          instance.sendEvent(event);
        }

        @Override
        public void onFailedToShow(String placementName, AdType adType, String providerName, String trackingId, AdError error) {
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onFailedToShow");
          event.put("placementName", placementName);
          event.put("adType", adType.toString());
          event.put("providerName", providerName);
          event.put("trackingId", trackingId);
          // The AdError object is flattened to its toString text.
          event.put("error", error.toString());

          instance.sendEvent(event);
        }

        @Override
        public void onImpression(String placementName, AdType adType, String providerName, String trackingId) {
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onImpression");
          event.put("placementName", placementName);
          event.put("adType", adType.toString());
          event.put("providerName", providerName);
          event.put("trackingId", trackingId);

          instance.sendEvent(event);
        }

        @Override
        public void onOpened(String placementName, AdType adType, String providerName, String trackingId) {
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onOpened");
          event.put("placementName", placementName);
          event.put("adType", adType.toString());
          event.put("providerName", providerName);
          event.put("trackingId", trackingId);

          instance.sendEvent(event);
        }

        @Override
        public void onRewardedVideoCompleted(String placementName, String providerName, String trackingId) {
          // Unlike the other events, this one has no "adType" key, because the callback receives
          // no ad type.
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onRewardedVideoCompleted");
          event.put("placementName", placementName);
          event.put("providerName", providerName);
          event.put("trackingId", trackingId);

          instance.sendEvent(event);
        }

        @Override
        public void onStateChanged(String placementName, AdType adType, AdState adState, String trackingId) {
          Map<String, Object> event = new HashMap<String, Object>();
          event.put("event", "onStateChanged");
          event.put("placementName", placementName);
          event.put("adType", adType.toString());
          event.put("adState", adState.toString());
          event.put("trackingId", trackingId);

          instance.sendEvent(event);
        }

        // SDK signals are not forwarded; no event is sent for them.
        @Override
        public void onSdkSignal(Integer signal, String message) {

        }
      };
    }

    // Called on every onListen, so the listener is registered again after each cancel and relisten
    // cycle.
    Pam.addAdsManagerListener(adsListener);
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // During a configuration change activity stays null until
    // onReattachedToActivityForConfigChanges restores it.
    activity = null;
  }

  private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
    // The handler for method calls is this object, not the static instance.
    methodChannel = new MethodChannel(messenger, METHOD_CHANNEL_NAME);
    methodChannel.setMethodCallHandler(this);

    eventChannel = new EventChannel(messenger, EVENT_CHANNEL_NAME);
    // Stores the shared instance; if none exists yet, a new object is created rather than this one
    // being reused.
    instance = getSingletonInstance();

    // Events are served by the shared instance, whose eventSink is the one the listener callbacks
    // write to.
    eventChannel.setStreamHandler(instance);
  }

}
