/**
 * Stand-in for Fyber's OnFyberMarketplaceInitializedListener: the result of
 * InneractiveAdManager.initialize.
 */
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {

    void onFyberMarketplaceInitialized(FyberInitStatus status);

    /** Outcome of initialization; the stand-in's initialization always succeeds. */
    enum FyberInitStatus {
        /**
         * Fyber's own enum also lists failure statuses.
         */
        SUCCESSFULLY
    }
}
