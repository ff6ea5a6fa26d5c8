/*
 * Maps an ad unit's network to a concrete ad provider. It builds one shared ProviderConfig from
 * the unit's fields and the app-level mediation settings, then hands it to the builder for that
 * network. Every path that cannot yield a real provider falls back to a NoFillAdProvider built
 * from the same config, so callers never receive null.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import app.util.ExceptionReporter;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.providers.adcolony.AdColonyProviderBuilder;
import com.melravo.sdk.providers.admob.AdMobProviderBuilder;
import com.melravo.sdk.providers.facebook.FacebookProviderBuilder;
import com.melravo.sdk.providers.unity.UnityProviderBuilder;
import com.melravo.sdk.providers.vungle.VungleProviderBuilder;

import fyber.FyberProviderBuilder;
import hyprmx.HyprMxProviderBuilder;
import ironsource.IronSourceProviderBuilder;
import ogury.OguryProviderBuilder;
import config.ProviderConfig;

public abstract class AdProviderFactory {

    public static AdProvider createProvider(Activity activity, AdUnitInfo adUnitInfo, AdListener listener, MediationInstructions mediationInstructions) {
        AdType adType = adUnitInfo.adType;
        // The config is built before the try so that the fallback at the end can reuse it. If
        // adUnitInfo or mediationInstructions is null, this line throws before any fallback can be
        // reached.
        ProviderConfig config = new ProviderConfig(activity, listener, adType, adUnitInfo.network, adUnitInfo.adUnitType, adUnitInfo.appId, adUnitInfo.unitId,
                mediationInstructions.getMediationSettings());
        try {
            // A null network makes the enum switch throw a NullPointerException inside the try.
            // That exception is caught below, so the call still returns NoFill.
            switch (adUnitInfo.network) {
                case TEST:
                    return new MockAdProvider(config);
                case FAN:
                    return new FacebookProviderBuilder().withConfig(config).build();
                // GAM has no case of its own and falls through to the AdMob builder.
                case GAM:
                case ADMOB:
                    return new AdMobProviderBuilder().withConfig(config).build();
                case VUNGLE:
                    return new VungleProviderBuilder().withConfig(config).build();
                case UNITY:
                    return new UnityProviderBuilder().withConfig(config).build();
                case IRONSOURCE:
                    return new IronSourceProviderBuilder().withConfig(config).build();
                case FYBER:
                    return new FyberProviderBuilder().withConfig(config).build();
                case OGURY:
                    return new OguryProviderBuilder().withConfig(config).build();
                case HYPRMX:
                    return new HyprMxProviderBuilder().withConfig(config).build();
                case ADCOLONY:
                    return new AdColonyProviderBuilder().withConfig(config).build();
                // This is only reported, and there is no return. Control falls out of the switch
                // to the NoFill fallback, as it does for any network without a case.
                case UKNOWN:
                    ExceptionReporter.getInstance().reportException(
                            HandledExceptionKeys.UNEXPECTED_EXCEPTION, "Unknown adunit network: " + adUnitInfo);
            }
        } catch (Throwable t) {
            // Any Throwable from a builder, errors included, is reported together with the unit
            // rather than passed on to the caller.
            ExceptionReporter.getInstance().reportException(
                    HandledExceptionKeys.UNEXPECTED_EXCEPTION, "No provider for: " + adUnitInfo, t);
        }
        // Reached in three cases: UKNOWN, a network with no case, and a builder failure.
        return new NoFillAdProvider(config);

    }
}
