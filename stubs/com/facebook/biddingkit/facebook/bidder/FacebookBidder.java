/**
 * Stand-in for the bidding library's FacebookBidder: builds the Audience Network participant of an
 * auction.
 */
package com.facebook.biddingkit.facebook.bidder;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public class FacebookBidder {

    public static final String NAME = "FACEBOOK_BIDDER";

    private FacebookBidder() {
    }

    public static class Builder {

        private final String appId;
        private final String placementId;
        private final FacebookAdBidFormat format;
        private final String bidderToken;
        private boolean testMode;
        private boolean coppa;
        private boolean limitedDataUse;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.bidderToken = bidderToken;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setCoppa(boolean coppa) {
            this.coppa = coppa;
            return this;
        }

        public Builder setLimitedDataUse(boolean limitedDataUse) {
            this.limitedDataUse = limitedDataUse;
            return this;
        }

        public Bidder build() {
            return new Bidder(NAME, placementId, format.name());
        }
    }
}
