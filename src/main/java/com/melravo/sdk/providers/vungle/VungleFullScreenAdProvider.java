/*
 * Adapts the Vungle SDK to the mediation layer's provider contract for rewarded and interstitial
 * full-screen ads, and supplies auction bidding tokens. SDK init is shared by every instance
 * through static state: one app id, a started flag, a latch and a single-thread executor.
 * Depending on the initialization policy, init is queued on construction or by the first load, and
 * getBidderToken can also start it on the caller's thread. A load hops from the executor to the
 * main thread to create and load the ad, and this instance then acts as the SDK's ad listener,
 * forwarding each event to the AdEventListener.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ExceptionReporter;
import app.util.Logger;
import app.util.ThreadUtils;

import ads.AdEventListener;

import config.ProviderConfig;

import version.SdkVersionReader;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AuctionBidderTokenProvider;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseFullscreenAd;
import com.vungle.ads.BuildConfig;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class VungleFullScreenAdProvider implements AdProvider, AuctionBidderTokenProvider, Proguard.KeepMethods, InterstitialAdListener, RewardedAdListener {

	/**
	 * Set by the first constructor and shared by all later ones; a constructor given a different
	 * id throws before assigning any field.
	 */
	private static String appId;
	private static final AtomicBoolean initStarted = new AtomicBoolean(false);
	/**
	 * Either init outcome counts this down once. Each init attempt gets a new one, so a retry after
	 * a failed init waits again.
	 */
	private static CountDownLatch initLatch = new CountDownLatch(1);
	/**
	 * One worker thread runs init waits and load checks in submit order, so a load queued behind
	 * an init wait sees that wait's outcome.
	 */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();
	private final AdEventListener callback;
	private final AdType adType;
	private final Context context;
	private final String placementId;
	private final AppMediationSettings settings;
	private BaseFullscreenAd fullScreenAd;
	/**
	 * True from onAdLoaded until the ad ends or fails to show; while it is true, getBidderToken
	 * returns null.
	 */
	private boolean adInProgress;

	public VungleFullScreenAdProvider(ProviderConfig providerConfig, AdEventListener callback) {
		adType = providerConfig.adType;
		if (appId != null && !appId.equals(providerConfig.appId))
			throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
		appId = providerConfig.appId;
		context = providerConfig.context;
		placementId = providerConfig.placementId;
		settings = providerConfig.settings;
		this.callback = callback;
		// Under this policy init is queued now; under the first-load policy the load task starts
		// it instead.
		if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION ==
		    settings.getAdNetworksInitializationPolicy()) {
			executor.submit(this::waitForInitializeIfNeeded);
		}
	}

	public static String getSdkVersion() {
		return SdkVersionReader.getVersion(BuildConfig.class);
	}

	private void loadInternal(String placementId, @Nullable String adMarkup) {
		try {
			// Only NON_RESTRICTED consent allows data collection; every other consent value passes
			// false to both privacy setters.
			boolean canCollectData = Pam.getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED;

			VunglePrivacySettings.setGDPRStatus(canCollectData, "1.0.0");
			VunglePrivacySettings.setCCPAStatus(canCollectData);

			AdConfig adConfig = new AdConfig();
			switch (adType) {
				case REWARDED_VIDEO:
					fullScreenAd = new RewardedAd(context, placementId, adConfig);
					break;
				case INTERSTITIAL:
					fullScreenAd = new InterstitialAd(context, placementId, adConfig);
					break;
				// The throw lands in the catch below and reaches the callback as a load failure
				// carrying this message.
				default:
					throw new IllegalStateException("Unsupported ad type: " + adType);
			}

			// The listener is attached before load so that load results reach this instance's
			// onAdLoaded or onAdFailedToLoad.
			fullScreenAd.setAdListener(this);
			fullScreenAd.load(adMarkup);

		} catch (Throwable t) {
			Logger.logError("error: ", t);
			callback.onLoadFailed(t.getMessage());
		}
	}

	private void waitForInitializeIfNeeded() {
		// Only the first caller, on whatever thread, starts init and waits on the latch. Every
		// later caller returns at once, even while init is still running, until a failed init
		// clears the flag.
		if (initStarted.getAndSet(true)) {
			Logger.logDebug("Vungle init already called - skipping.");
			return;
		}
		Logger.logDebug("Vungle initializing...");
		// Returning here leaves initStarted true, so every later caller also skips init.
		if (VungleAds.isInitialized()) {
			Logger.logDebug("Vungle already was initalized...");
			return;
		}
		try {

			initLatch = new CountDownLatch(1);
			VungleAds.init(context, appId, new InitializationListener() {
				@Override
				public void onSuccess() {
					Logger.logEnterIfDebug();
					initLatch.countDown();
				}

				@Override
				public void onError(@NonNull VungleError vungleError) {
					try {
						Logger.logEnterIfDebug();
						// Cleared before the latch opens, so a load queued behind the waiter starts
						// init again.
						initStarted.set(false);
						initLatch.countDown();
						Logger.logError("Failed to initialize: ", vungleError);
						ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Vungle init failed: " + vungleError.getLocalizedMessage(), vungleError);
					} catch (Throwable t) {
						Logger.logError("Thrown while failed to initialize: ", t);
					}
				}
			});

			// Blocks until the SDK reports back or the configured timeout passes.
			initLatch.await(settings.getVungleMaxSecondsToWaitForInit(), TimeUnit.SECONDS);

		} catch (Throwable t) {
			Logger.logError("error: ", t);
			initStarted.set(false);
			ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void destroy() {
		this.callback.destroy();
	}

	@Override
	public String getBidderToken() {
		// If this is the first caller, it blocks the calling thread for up to the configured
		// timeout; if init is already running elsewhere, it returns at once and the token is null
		// until init completes.
		waitForInitializeIfNeeded();
		if (!VungleAds.isInitialized()) {
			Logger.logDebug("Vungle token null because Vungle SDK is not initialized!");
			return null;
		}

		if (adInProgress) {
			Logger.logDebug("Vungle token null because have ad in progress");
			return null;
		}

		return VungleAds.getBiddingToken(context);
	}

	@Override
	public void load(Context context, @Nullable AdLoadCallback loadCallback) {
		try {
			Logger.logEnterIfDebug();
			callback.onLoadStarted();
			executor.submit(() -> {
				try {
					// Under the construction policy, the constructor's init task was submitted
					// earlier on the same single thread, so this task runs only after that wait
					// ends.
					if (AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD == settings.getAdNetworksInitializationPolicy()) {
						waitForInitializeIfNeeded();
					}
					// False after an init failure, a timeout or a skipped init, and the load then
					// fails as NOT_CONFIGURED instead of reaching the SDK.
					if (VungleAds.isInitialized()) {
						ThreadUtils.runOnMainThread(() -> loadInternal(placementId, AdLoadCallback.getBidPayload(loadCallback)));
					} else {
						callback.onLoadFailed("not initialized", AdError.NOT_CONFIGURED);
					}
				} catch (Throwable t) {
					Logger.logError("error: ", t);
					ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
					callback.onLoadFailed(t.getMessage(), AdError.INTERNAL_ERROR);
				}
			});
		} catch (Throwable t) {
			ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void onAdClicked(@NonNull BaseAd baseAd) {
		this.callback.onClicked();
	}

	@Override
	public void onAdEnd(@NonNull BaseAd baseAd) {
		this.callback.onClosed();
		// Clearing the flag lets getBidderToken return tokens again.
		adInProgress = false;
	}

	@Override
	public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
		Logger.logEnter(baseAd.getPlacementId() + ": " + vungleError.getMessage() + vungleError.getCode());
		// Every SDK load failure is reported as NO_FILL, with a message of the form
		// "code:message".
		callback.onLoadFailed(vungleError.getCode() + ":" + vungleError.getMessage(), AdError.NO_FILL);
	}

	@Override
	public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
		Logger.logEnterIfDebug();
		Logger.logError("Failed to play ad: ", vungleError);
		// Clearing the flag lets getBidderToken return tokens again after a failed show.
		adInProgress = false;
		callback.onShowFailed(vungleError.getMessage());
		ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, vungleError);
	}

	@Override
	public void onAdImpression(@NonNull BaseAd baseAd) {
		Logger.logEnterIfDebug();
		this.callback.onImpression();
	}

	@Override
	public void onAdLeftApplication(@NonNull BaseAd baseAd) {
	}

	@Override
	public void onAdLoaded(@NonNull BaseAd baseAd) {
		Logger.logEnterIfDebug();
		this.callback.onLoaded();
		// Set after the loaded event, so tokens are withheld from the moment an ad is ready until
		// it ends or fails to play.
		adInProgress = true;
	}

	@Override
	public void onAdRewarded(@NonNull BaseAd baseAd) {
		callback.onRewardedVideoCompleted();
	}

	@Override
	public void onAdStart(@NonNull BaseAd baseAd) {
		Logger.logEnterIfDebug();
		callback.onOpened();
	}

	@Override
	public void showAd(Context context) {
		try {
			callback.onShowRequested();
			// If the SDK reports the ad cannot play, an ILLEGAL_STATE exception is reported and
			// the show fails without calling play.
			if (!fullScreenAd.canPlayAd()) {
				ExceptionReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("Expecting ad to be ready but got can't play: " + placementId));
				callback.onShowFailed("not ready");
				adInProgress = false;
			} else {
				fullScreenAd.play(context);
			}
		} catch (Throwable t) {
			ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
			callback.onShowFailed("exception");
			adInProgress = false;
		}
	}

	public AdType getAdType() {
		return adType;
	}

	@Override
	public String getName() {
		// A fixed provider name, the same for both ad types.
		return "Vungle";
	}
}
