package com.melravo.sdk.unity;

import android.app.Activity;
import android.content.Context;

import app.util.Logger;
import app.util.ThreadUtils;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;
import com.melravo.sdk.mediation.Pam;

public class PamUnityPlugin implements Proguard.Keep {


	/**
	 * The bridge registered in init reads this field, and each init call replaces it.
	 */
	private static PamUnityPluginListener unityPluginListener;

	/**
	 * The bridge of the last init call; the next call removes it before registering its own.
	 */
	private static AdsListener bridge;

	/**
	 * Flattens a throwable into text for Unity. Null gives an empty string, and a null message
	 * prints as "null". Message "boom" with two frames gives "boom\n\r" followed by each frame,
	 * each ending in "\n\t\t".
	 */
	private static String getExceptionDetails(Throwable e) {
		if (e == null)
			return "";
		StackTraceElement[] trace = e.getStackTrace();
		StringBuilder tagBuilder = new StringBuilder(e.getMessage() + "\n\r");
		for (StackTraceElement line : trace) {
			tagBuilder.append(line.toString()).append("\n\t\t");
		}
		return tagBuilder.toString();
	}

	public static int getPamSdkVersion() {
		Logger.logEnterIfDebug();
		return Pam.getPamSdkVersion();
	}

	/**
	 * Initializes the Pam SDK.
	 *
	 * @param activity      Activity that initialize the Pam SDK session.
	 * @param appId         Unique game identifier according to publisher account.
	 * @param appSecret     Unique game secret according to publisher account.
	 */
	public static void init(
			Activity activity,
			String appId,
			String appSecret,
			int privacyConsentCode,
			PamUnityPluginListener listener) {
		// Same as the full init, with null server data.
		init(activity, appId, appSecret, privacyConsentCode, null, listener);
	}

	/**
	 * Check whenever interstitial ready
	 *
	 * @param slotId unique slot id
	 * @return true if Interstitial is ready
	 */
	public static boolean isInterstitialReady(String slotId) {
		Logger.logEnter(slotId);
		return Pam.isLoaded(AdType.INTERSTITIAL, slotId);
	}

	/**
	 * Check whenever video is ready
	 *
	 * @param slotId unique slot id
	 * @return true if reward video is ready
	 */
	public static boolean isRewardedVideoReady(String slotId) {
		Logger.logEnter(slotId);
		return Pam.isLoaded(AdType.REWARDED_VIDEO, slotId);
	}

	private static void logIntersitialNotInitialized(String slotId) {
		Logger.logWarningMessage(String.format("Interstitial with slotId: %s  was not initialized. call initInterstitial(%s) first.", slotId, slotId));
	}

	public static void registerClientLogger(PamUnityPluginClientLogger pamUnityPluginClientLogger) {
		Pam.registerClientLogger(new ClientLogger() {
			@Override
			public void log(ClientLoggerLogLevel logLevel, String identifier, String message, Throwable throwable) {
				// The level crosses as its int value and the throwable as flattened text.
				pamUnityPluginClientLogger.log(logLevel.getValue(), identifier, message, getExceptionDetails(throwable));
			}
		});
	}

	/**
	 * Add custom values (key value strings) to the analytics data
	 *
	 * @param clientUserId custom value string 1
	 * @param abTestingId custom value string 2
	 * @param segmentationInfo custom value string 3
	 */
	public static void setCustomAnalyticsValues(String clientUserId, String abTestingId, String segmentationInfo) {
		Pam.setCustomAnalyticsValues(clientUserId, abTestingId, segmentationInfo);
	}

	/**
	 * Adds a custom property.
	 * @param key custom property key.
	 * @param value custom value to set to the given key.
	 */
	public static void setCustomProperty(String key, String value) {
		Pam.setCustomProperty(key, value);
	}

	public static void setDebugLogEnabled(boolean enabled) {
		Pam.setDebugLogEnabled(enabled);
	}

	public static void setPrivacyConsent(int privacyConsentCode) {
		Pam.setPrivacyConsent(Pam.PrivacyConsent.fromCode(privacyConsentCode));
	}

	/**
	 * An optional method to set the test devices that are used by Pam
	 *
	 * @param adProviderName The ad provider name
	 * @param testDeviceId   The test device Id
	 */
	public static void setProviderTestDevice(String adProviderName, String testDeviceId) {
		// The single device id is passed as a one-element array.
		Pam.setProviderTestDevices(adProviderName, new String[]{testDeviceId});
	}

	/**
	 * Sets the server callback data.
	 *
	 * @param callbackData Content of the data
	 */
	public static void setServerCallbackData(String callbackData) {
		Logger.logEnterIfDebug();
		Pam.setServerCallbackData(callbackData);
	}

	/**
	 * Set the user player id.
	 *
	 * @param userId Player Id
	 */
	public static void setUserId(String userId) {
		Pam.setUserId(userId);
	}

	public static void setUserUnderAgeOfConsent(Context context, boolean isUnderAgeOfConsent) {
		Pam.setUserUnderAgeOfConsent(context, isUnderAgeOfConsent);
	}

	/**
	 * Shows an Interstitial ad
	 *
	 * @param slotId unique slot id
	 */
	public static void showInterstitial(final String slotId) {
		Logger.logEnter(slotId);
		// Pam.showInterstitial is handed to the main thread, so this method may return before the
		// ad is shown.
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Pam.showInterstitial(slotId);
			}
		});

	}

	/**
	 * Shows an Rewarded Video ad.
	 *
	 * @param slotId unique slot id
	 */
	public static void showRewardedVideo(final String slotId) {
		Logger.logEnter(slotId);
		// Same main-thread hand-off as showInterstitial.
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Pam.showRewardedVideo(slotId);
			}
		});

	}

	public static void testIntegration(Activity activity) {
		Pam.testIntegration(activity);
	}

	public static void init(
			Activity activity,
			String appId,
			String appSecret,
			int privacyConsentCode,
			String jsonServerData,
			PamUnityPluginListener listener) {
		// The code is converted once and used for both the log line and Pam.init.
		Pam.PrivacyConsent privacyConsent = Pam.PrivacyConsent.fromCode(privacyConsentCode);
		Logger.logEnter(appId + "," + privacyConsent.name());
		// Each init call replaces the bridge of the previous one. The bridge forwards to whichever
		// listener was stored last and drops events while none is set.
		if (bridge != null) Pam.removeAdsManagerListener(bridge);
		bridge = new AdsListener() {
			@Override
			public void onClicked(String placement, AdType type, String providerName, String trackingId) {
				if (null != unityPluginListener) {
					// Enums cross to Unity as their names, because the listener takes strings.
					unityPluginListener.onClicked(placement, type.name(), providerName, trackingId);
				}
			}

			@Override
			public void onClosed(String placement, AdType type, String providerName, String trackingId, boolean completed) {
				if (null != unityPluginListener) {
					unityPluginListener.onClosed(placement, type.name(), providerName, trackingId, completed);
				}
			}

			@Override
			public void onFailedToShow(String placement, AdType type, String providerName, String trackingId, AdError error) {
				if (null != unityPluginListener) {
					unityPluginListener.onFailedToShow(placement, type.name(), providerName, trackingId, error.name());
				}
			}

			@Override
			public void onImpression(String placement, AdType type, String providerName, String trackingId) {
				if (null != unityPluginListener) {
					unityPluginListener.onImpression(placement, type.name(), providerName, trackingId);
				}
			}

			@Override
			public void onOpened(String placement, AdType type, String providerName, String trackingId) {
				if (null != unityPluginListener) {
					unityPluginListener.onOpened(placement, type.name(), providerName, trackingId);
				}
			}

			@Override
			public void onRewardedVideoCompleted(String placement, String providerName, String trackingId) {
				if (null != unityPluginListener) {
					unityPluginListener.onRewardedVideoCompleted(placement, providerName, trackingId);
				}
			}

			@Override
			public void onSdkSignal(Integer event, String message) {
				if (null != unityPluginListener) {
					unityPluginListener.onSdkSignal(event, message);
				}
			}

			@Override
			public void onStateChanged(String placement, AdType type, AdState status, String trackingId) {
				if (null != unityPluginListener) {
					// The names differ here: onStateChanged is forwarded to onStatusChange, with
					// the state passed as its name.
					unityPluginListener.onStatusChange(placement, type.name(), status.name(), trackingId);
				}
			}
		};
		Pam.addAdsManagerListener(bridge);
		// Stored before Pam.init so that events raised during init reach the new listener.
		unityPluginListener = listener;

		Pam.init(activity, appId, appSecret, privacyConsent, jsonServerData);
	}

	public static void setPrivacyConsent(int privacyConsentCode, String jsonConsentData) {
		Pam.setPrivacyConsent(Pam.PrivacyConsent.fromCode(privacyConsentCode), jsonConsentData);
	}
}
