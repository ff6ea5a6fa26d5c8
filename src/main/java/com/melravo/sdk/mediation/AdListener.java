package com.melravo.sdk.mediation;

/**
 * What a provider reports about one ad unit: load outcome, show lifecycle and reward.
 */
public interface AdListener {

    /**
     * The ad was clicked.
     */
    void onClicked();

    /**
     * The ad was closed.
     */
    void onClosed();

    /**
     * The load failed.
     */
    void onFailedToLoad(AdError adError);

    /**
     * The show failed.
     */
    void onFailedToShow(AdError adError);

    /**
     * The ad made an impression.
     */
    void onImpression();

    /**
     * The ad is loaded and ready to show.
     */
    void onLoaded(String adName);

    /**
     * A loaded ad expired or was invalidated.
     */
    void onNoLongerAvailable();

    /**
     * The ad opened full screen.
     */
    void onOpened();

    /**
     * The rewarded video was watched to the end; carries the network's reward.
     */
    void onRewardedVideoCompleted(Reward reward);
}
