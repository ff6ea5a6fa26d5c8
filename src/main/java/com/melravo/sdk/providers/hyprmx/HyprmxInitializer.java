/*
 * Runs HyprMX SDK initialization at most once per attempt for all providers and lets loads wait
 * for its outcome. The static started flag blocks repeat starts, and the static latch is counted
 * down when the init callback fires, on success or failure. A failed attempt schedules
 * HyprmxInitRetryTask, which may reset both so that a later initializeIfNeeded tries again.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;

import app.util.AppInfo;
import app.util.ExceptionReporter;
import app.util.Logger;
import privacy.PrivacyInfo;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.InitResult;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.Pam;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HyprmxInitializer {
    private static CountDownLatch initLatch = new CountDownLatch(1);
    private static AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Swaps in the latch that later awaitInit calls use; threads already waiting stay on the old
     * one.
     */
    public static CountDownLatch replaceInitLatch(CountDownLatch latch) {
        initLatch = latch;
        return latch;
    }

    /**
     * Returns a fixed version string without asking the SDK.
     */
    public static String getSdkVersion() {
        return "6.4.1";
    }

    public static AtomicBoolean getInitStarted() {
        return initStarted;
    }

    private static void initSdk(Context context, String appId, long retryIntervalSeconds) {
        Logger.logDebug("Calling init.");

        HyprMX hyprMX = HyprMX.INSTANCE;

        // Only NON_RESTRICTED counts as consent given; every other value is sent as declined.
        hyprMX.setConsentStatus(Pam.getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED
                ? ConsentStatus.CONSENT_GIVEN
                : ConsentStatus.CONSENT_DECLINED);

        hyprMX.setAgeRestrictedUser(PrivacyInfo.getInstance(context).isAgeRestrictedUser());

        // Consent and age flags are set before initialize, so the attempt starts with them.
        hyprMX.initialize(context,
                appId,
                initResult -> onInitResult(retryIntervalSeconds, initResult));
    }

    /**
     * Returns true once the current latch is counted down, whether init succeeded or failed, and
     * false if the wait runs out first.
     */
    public static boolean awaitInit(int secondsToWait) throws InterruptedException {
        return initLatch.await(secondsToWait, TimeUnit.SECONDS);
    }

    /**
     * Synchronized, with getAndSet, so concurrent callers start at most one attempt; the SDK call
     * itself is posted to the main thread.
     */
    public static synchronized void initializeIfNeeded(Context context, String appId, long retryIntervalSeconds) {
        if (initStarted.getAndSet(true)) {
            Logger.logDebug("HyprMX init already called - skipping.");
        } else {
            AppInfo.runOnMainThread(() -> initSdk(context, appId, retryIntervalSeconds));
        }
    }

    private static void onInitResult(long retryIntervalSeconds, InitResult initResult) {
        boolean isInitialized = initResult.isSuccess();
        if (isInitialized) {
            Logger.logDebug("HyprMX initialized");
            initLatch.countDown();
        } else {
            Logger.logError("HyprMX failed to initialize");
            initLatch.countDown();
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "HyprMX Initialization failed.");

            // Later, allow a new init attempt if HyprMX still reports a failed state.
            Timer timer = new Timer();
            // The delay is in milliseconds, e.g. 30 seconds gives 30000.
            timer.schedule(new HyprmxInitRetryTask(timer),  retryIntervalSeconds * 1000);
        }
    }
}
