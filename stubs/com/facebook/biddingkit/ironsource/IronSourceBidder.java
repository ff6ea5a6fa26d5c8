/**
 * Stand-in for the bidding library's IronSourceBidder: builds the IronSource participant of an
 * auction.
 */
package com.facebook.biddingkit.ironsource;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.IronSourceAdFormat;

public class IronSourceBidder {

    public static final String NAME = "IRONSOURCE_BIDDER";

    private IronSourceBidder() {
    }

    public static class Builder {

        private final String appId;
        private final String instanceId;
        private final IronSourceAdFormat format;
        private final String token;
        private boolean testMode;

        public Builder(String appId, String instanceId, IronSourceAdFormat format, String token) {
            this.appId = appId;
            this.instanceId = instanceId;
            this.format = format;
            this.token = token;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Bidder build() {
            return new Bidder(NAME, instanceId, format.name());
        }
    }
}
