/*
 * Process-wide singleton AdsListener that fans each ad callback out to every registered listener.
 * It logs the entry and the call's arguments first, then forwards the same arguments in
 * registration order. Listeners are held in a CopyOnWriteArrayList, so each dispatch loop walks a
 * snapshot, and adding or removing a listener mid-dispatch does not disturb it. Every callback
 * except onClosed wraps logging and dispatch in a try block that reports any Throwable as
 * UNEXPECTED_EXCEPTION. For those callbacks, a listener that throws ends delivery to the listeners
 * after it for that call.
 */
package com.melravo.sdk.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.util.DebugFlags;
import app.util.ExceptionReporter;
import app.util.Logger;

import com.melravo.sdk.common.HandledExceptionKeys;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class AdsListenerBroadcaster implements AdsListener {

    private static final AdsListenerBroadcaster instance = new AdsListenerBroadcaster();
    /**
     * The list keeps duplicates, so a listener added twice is called twice per event. A remove
     * deletes only its first occurrence.
     */
    private final List<AdsListener> listeners = new CopyOnWriteArrayList<>();

    private AdsListenerBroadcaster() {
    }

    public static AdsListenerBroadcaster getInstance() {
        return instance;
    }

    public void addAdsManagerListener(@NonNull AdsListener listener) {
        listeners.add(listener);
    }

    public void removeAdsManagerListener(@NonNull AdsListener listener) {
        listeners.remove(listener);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public void removeAll() {
        // Outside debug builds this is a no-op and the registered listeners are kept.
        if (DebugFlags.enabled) {
            listeners.clear();
        }
    }

    @Override
    public void onClicked(String placement, AdType adType, String providerName, String trackingId) {
        try {
            Logger.logEnter(placement);
            Logger.logCallbackCall("onClicked", "placement", placement, "provider", providerName, "trackingId", trackingId);
            // Iteration runs over the array as it was when the loop began, so a listener that
            // unregisters itself still finishes this round.
            for (AdsListener listener : listeners) {
                listener.onClicked(placement, adType, providerName, trackingId);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void onClosed(String placement, AdType adType, String providerName, String trackingId, boolean completed) {
        // onClosed has no try block, so an exception from logging or from any listener propagates
        // to the caller instead of being reported.
        Logger.logEnter(placement);
        Logger.logCallbackCall("onClosed", "placement", placement, "provider", providerName, "isComplete", String.valueOf(completed), "trackingId", trackingId);
        for (AdsListener adsListener : listeners) {
            adsListener.onClosed(placement, adType, providerName, trackingId, completed);
        }
    }

    @Override
    public void onFailedToShow(String placement, AdType adType, String providerName, String trackingId, AdError error) {
        try {
            Logger.logEnter(placement);
            // A null error fails on name() before any listener is reached; the Throwable is
            // reported and no listener hears this event.
            Logger.logCallbackCall("onFailedToShow", "placement", placement, "provider", providerName, "trackingId", trackingId, "error", error.name());
            for (AdsListener listener : listeners) {
                listener.onFailedToShow(placement, adType, providerName, trackingId, error);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void onImpression(String placement, AdType adType, String providerName, String trackingId) {
        try {
            Logger.logEnter(placement);
            Logger.logCallbackCall("onImpression", "placement", placement, "provider", providerName, "trackingId", trackingId);
            for (AdsListener listener : listeners) {
                listener.onImpression(placement, adType, providerName, trackingId);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void onOpened(String placement, AdType adType, String providerName, String trackingId) {
        try {
            Logger.logEnter(placement);
            Logger.logCallbackCall("onOpened", "placement", placement, "provider", providerName, "trackingId", trackingId);
            for (AdsListener listener : listeners) {
                listener.onOpened(placement, adType, providerName, trackingId);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void onRewardedVideoCompleted(String placement, String providerName, String trackingId) {
        try {
            Logger.logEnter(placement);
            Logger.logCallbackCall("onRewardedVideoCompleted", "placement", placement, "provider", providerName, "trackingId", trackingId);
            for (AdsListener listener : listeners) {
                listener.onRewardedVideoCompleted(placement, providerName, trackingId);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void onSdkSignal(Integer code, String message){
        try {
            // A null code throws on toString before dispatch and is reported.
            Logger.logEnter(code.toString());
            Logger.logCallbackCall("onSdkSignal", "signalCode", code.toString(), "message", message);
            for (AdsListener listener : listeners) {
                listener.onSdkSignal(code, message);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void onStateChanged(String placement, AdType adType, AdState state, String trackingId) {
        try {
            Logger.logEnter(placement);
            // Likewise, a null state fails on name() and suppresses the whole dispatch.
            Logger.logCallbackCall("onStateChanged", "placement", placement, "state", state.name(), "trackingId", trackingId);
            for (AdsListener listener : listeners) {
                listener.onStateChanged(placement, adType, state, trackingId);
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

}
