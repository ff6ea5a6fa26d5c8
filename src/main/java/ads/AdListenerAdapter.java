/*
 * Forwards ad lifecycle events to an AdListener and records an analytics event code for each. Most
 * on* callbacks track first, then hand a private dispatch method to ThreadUtils.runOnMainThread,
 * which calls the listener if it is still set. destroy() clears the shared listener field, and
 * each dispatch checks that field before calling. Overloads that receive no AdError or Reward fill
 * in a fixed one and reuse the full overload. Throwables from tracking or scheduling are logged
 * and reported, while those thrown by the listener are only reported.
 */
package ads;

import app.util.ExceptionReporter;
import app.util.Logger;
import app.util.ThreadUtils;
import tracking.EventTracker;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.Reward;

public class AdListenerAdapter implements AdEventListener {

    /**
     * Not final because destroy() sets it to null, which turns every later dispatch into a no-op.
     */
    private AdListener listener;
    private final EventTracker analytics;
    private final ExceptionReporter errorReporter;
    /**
     * Used in two places: it is passed to listener.onLoaded, and it is prefixed to the reason
     * strings that failure events send to analytics.
     */
    private final String placementId;

    public AdListenerAdapter(AdListener listener, EventTracker analytics, ExceptionReporter errorReporter, String placementId) {
        this.listener = listener;
        this.analytics = analytics;
        this.errorReporter = errorReporter;
        this.placementId = placementId;
    }

    @Override
    public void onClicked() {
        // The try covers tracking and scheduling, so any Throwable from either is caught, logged
        // and reported instead of reaching the caller.
        try {
            Logger.logEnterIfDebug();
            analytics.track("OIC");

            // The listener is called from the dispatch on the main thread, after the event is
            // tracked, and by then destroy() may already have cleared it.
            ThreadUtils.runOnMainThread(() -> dispatchClicked());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onClosed() {
        try {
            Logger.logEnterIfDebug();
            analytics.track("OC");

            ThreadUtils.runOnMainThread(() -> dispatchClosed());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onImpression() {
        try {
            Logger.logEnterIfDebug();
            analytics.track("OI");

            ThreadUtils.runOnMainThread(() -> dispatchImpression());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onNoLongerAvailable() {
        try {
            Logger.logEnterIfDebug();
            // Expiry is tracked as "OU" with the fixed reason "EXPIRED" under key "re", not as a
            // separate event code.
            analytics.track("OU", "re", "EXPIRED");

            ThreadUtils.runOnMainThread(() -> dispatchNoLongerAvailable());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onOpened() {
        try {
            Logger.logEnterIfDebug();
            analytics.track("OO");

            ThreadUtils.runOnMainThread(() -> dispatchOpened());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // A new Reward is built from EMPTY_REWARD's name and amount and then takes the same path
        // as a supplied reward, so analytics and the listener both receive those values.
        Reward reward = Reward.EMPTY_REWARD;
        onRewardedVideoCompleted(new Reward(reward.getName(), reward.getAmount()));
    }

    @Override
    public void onLoadStarted() {
        // Only tracked, with no try/catch and no listener callback for the start of a load.
        analytics.track("LC");
    }

    @Override
    public void onLoaded() {
        try {
            Logger.logEnterIfDebug();
            analytics.track("OL");

            ThreadUtils.runOnMainThread(() -> dispatchLoaded());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        try {
            Logger.logEnterIfDebug();
            // The reward name and amount go under keys "rn" and "ra". A null reward throws here,
            // the catch handles it, and the listener is not called.
            analytics.track("ORC", "rn", reward.getName(), "ra", reward.getAmount());

            ThreadUtils.runOnMainThread(() -> dispatchRewardedVideoCompleted(reward));
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onLoadFailed(String reason, AdError error) {
        try {
            Logger.logEnterIfDebug();
            // The placement id and the reason are joined with no separator: "p1" + "timeout" gives
            // "p1timeout". A null reason appears as "null". The AdError itself is not tracked.
            analytics.track("OF", "re", (placementId + reason));

            ThreadUtils.runOnMainThread(() -> dispatchFailedToLoad(error));
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onLoadFailed(String reason) {
        // Failures without an error of their own are reported to the listener as INTERNAL_ERROR.
        onLoadFailed(reason, AdError.INTERNAL_ERROR);
    }

    @Override
    public void onFailedToShow(String reason, AdError error) {
        try {
            Logger.logEnterIfDebug();
            // The reason is joined the same way as for load failures, e.g. "p1" + "render" gives
            // "p1render".
            analytics.track("OFS", "re", (placementId + reason));

            ThreadUtils.runOnMainThread(() -> dispatchFailedToShow(error));
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onShowFailed(String reason) {
        // Show failures that come with no AdError of their own reach the listener as SHOW_FAILED.
        onFailedToShow(reason, AdError.SHOW_FAILED);
    }

    @Override
    public void onShown() {
        try {
            Logger.logEnterIfDebug();
            // Both codes are tracked, in the same order as the listener calls, "OO" then "OI", and
            // one main-thread task delivers both events.
            analytics.track("OO");
            analytics.track("OI");

            ThreadUtils.runOnMainThread(() -> dispatchOpenedAndImpression());
        } catch (Throwable e) {
            Logger.logError("error: ", e);
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onShowRequested() {
        // Only tracked; the listener gets no callback when a show is requested.
        analytics.track("SC");
    }

    @Override
    public void destroy() {
        // Tracking in the on* methods does not depend on the listener, so events are still tracked
        // after this. Only the listener calls stop.
        listener = null;
    }

    /**
     * Each dispatch method reads the field once into a local, so the null check and the calls use
     * the same reference even if destroy() runs between them. If onOpened throws, onImpression is
     * skipped and the Throwable is reported.
     */
    private void dispatchOpenedAndImpression() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onOpened();
                listener.onImpression();
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchOpened() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onOpened();
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchImpression() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onImpression();
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchClicked() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onClicked();
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchLoaded() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                // The listener receives the stored placementId; nothing else about the load is
                // passed on.
                listener.onLoaded(placementId);
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchClosed() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onClosed();
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchRewardedVideoCompleted(Reward reward) {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onRewardedVideoCompleted(reward);
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchFailedToLoad(AdError error) {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                // The error is the one passed to onLoadFailed, or INTERNAL_ERROR when the
                // single-argument overload was used.
                listener.onFailedToLoad(error);
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchFailedToShow(AdError error) {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onFailedToShow(error);
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void dispatchNoLongerAvailable() {
        try {
            AdListener listener = this.listener;
            if (listener != null) {
                listener.onNoLongerAvailable();
            }
        } catch (Throwable e) {
            errorReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }
}
