/*
 * Forwards each ad lifecycle callback to a replaceable inner AdListener and does nothing while no
 * delegate is set. Only onLoaded changes its argument, adding the prefix to the placement name.
 */
package com.melravo.sdk.mediation;

/**
 * AdListener that delegates to an internal AdListener .
 */
public class DelegatingAdListener implements AdListener {

    protected AdListener delegate;
    private String placementName;
    protected String prefix;

    public DelegatingAdListener(AdListener delegate, String prefix, String placementName) {
        this.delegate = delegate;
        this.prefix = prefix;
        this.placementName = placementName;
    }

    /**
     * The new delegate takes effect from the next callback; passing null silences all forwarding.
     */
    public void setListenerToDelegateTo(AdListener adListener) {
        this.delegate = adListener;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    /**
     * Each callback checks for null because the prefix-only constructor leaves the delegate unset
     * until setListenerToDelegateTo is called.
     */
    @Override
    public void onClicked() {
        if (delegate != null) {
            delegate.onClicked();
        }
    }

    @Override
    public void onClosed() {
        if (delegate != null) {
            delegate.onClosed();
        }
    }

    @Override
    public void onFailedToLoad(AdError adError) {
        if (delegate != null) {
            delegate.onFailedToLoad(adError);
        }
    }

    @Override
    public void onFailedToShow(AdError adError) {
        if (delegate != null) {
            delegate.onFailedToShow(adError);
        }
    }

    @Override
    public void onImpression() {
        if (delegate != null) {
            delegate.onImpression();
        }
    }

    @Override
    public void onLoaded(String placementName) {
        if (delegate != null) {
            // Uses the argument, not the placementName field. With prefix "banner" and argument
            // "home", the delegate receives "banner::home".
            delegate.onLoaded(prefix + "::" + placementName);
        }
    }

    @Override
    public void onNoLongerAvailable() {
        if (delegate != null) {
            delegate.onNoLongerAvailable();
        }
    }

    @Override
    public void onOpened() {
        if (delegate != null) {
            delegate.onOpened();
        }
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        if (delegate != null) {
            delegate.onRewardedVideoCompleted(reward);
        }
    }

    /**
     * Leaves delegate and placementName null, so callbacks are dropped until a delegate is set.
     */
    public DelegatingAdListener(String prefix) {
        this.prefix = prefix;
    }


}
