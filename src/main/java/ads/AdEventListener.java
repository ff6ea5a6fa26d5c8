/*
 * Declares the callbacks through which one provider forwards its ad network's events: load, show,
 * reward and teardown. Load and show failures each come in two forms, one with an AdError and one
 * without. A completion may carry a Reward or none. onShown stands in for onOpened plus
 * onImpression on networks that report both as a single event.
 */
package ads;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.Reward;

/**
 * Receives the events of one provider's ads, as the provider reports them from its ad network's
 * callbacks.
 */
public interface AdEventListener {

    void onClicked();

    void onClosed();

    void onImpression();

    /**
     * The loaded ad expired or was withdrawn by the network.
     */
    void onNoLongerAvailable();

    void onOpened();

    /**
     * A completion that carries no reward of its own.
     */
    void onRewardedVideoCompleted();

    void onRewardedVideoCompleted(Reward reward);

    /**
     * A load was started.
     */
    void onLoadStarted();

    void onLoaded();

    /**
     * The load failed for the given reason, mapped to the given error.
     */
    void onLoadFailed(String reason, AdError error);

    /**
     * The load failed for the given reason, with no error of the network's own.
     */
    void onLoadFailed(String reason);

    /**
     * Called with the AdError the reason was mapped to; onShowFailed is the form without one.
     */
    void onFailedToShow(String reason, AdError error);

    /**
     * The show failed for the given reason.
     */
    void onShowFailed(String reason);

    /**
     * The ad was opened and its impression counted, reported by networks with one event for both.
     */
    void onShown();

    /**
     * A show was requested.
     */
    void onShowRequested();

    /**
     * No event is forwarded after this.
     */
    void destroy();
}
