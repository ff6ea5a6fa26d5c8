/*
 * Sets up the Audience Network SDK once per process and converts its error codes into mediation
 * AdError values for the providers. initialize is guarded by an atomic flag and turns on the SDK
 * debugger when API logging is enabled. It then starts asynchronous initialization, whose outcome
 * arrives in onInitResult, where it is logged and failures are reported.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import app.util.ExceptionReporter;
import app.util.Logger;

import version.SdkVersionReader;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FacebookHelper {

    private final static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Five Audience Network codes have mediation counterparts; every other code maps to UNKNOWN.
     */
    public static AdError toAdError(int errorCode) {
        switch (errorCode) {
            case com.facebook.ads.AdError.INTERNAL_ERROR_CODE:
                return AdError.INTERNAL_ERROR;

            case com.facebook.ads.AdError.SERVER_ERROR_CODE:
                return AdError.SERVER_ERROR;

            case com.facebook.ads.AdError.NO_FILL_ERROR_CODE:
                return AdError.NO_FILL;

            case com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                return AdError.LOAD_TOO_FREQUENTLY;

            case com.facebook.ads.AdError.NETWORK_ERROR_CODE:
                return AdError.NETWORK_ERROR;


            default:
                return AdError.UNKNOWN;
        }
    }

/**
 * The first call wins atomically; later calls do nothing, even when they pass a different context.
 */
public static void initialize(Context applicationContext) {
        if (initialized.getAndSet(true)) {
        return;
        }
            if (Logger.isApiLogEnabled()) {
            AdSettings.turnOnSDKDebugger(applicationContext);
            }

        AudienceNetworkAds.buildInitSettings(applicationContext)
            .withInitListener(FacebookHelper::onInitResult)
            .initialize();
        }

    /**
     * A null result or null message is logged as "unknown". Anything but an explicit success,
     * including a null result, is reported as a failed initialization.
     */
    static private void onInitResult(AudienceNetworkAds.InitResult result) {
        Logger.logEnterIfDebug();

        final String message = result != null && result.getMessage() != null ? result.getMessage() : "unknown";

        if (result != null && result.isSuccess()) {
            Logger.logDebug(message);
        } else {
            Logger.logError(message);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Failed initializing FAN: " + message);
        }
    }

    public static String getSdkVersion() {
        return SdkVersionReader.getVersion(BuildConfig.class);
    }

    }
