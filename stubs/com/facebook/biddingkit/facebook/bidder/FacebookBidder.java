/**
 * Stand-in for the bidding library's FacebookBidder: builds the Audience Network participant of an
 * auction.
 */
package com.facebook.biddingkit.facebook.bidder;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public class FacebookBidder {

    public static final String NAME = "FACEBOOK_BIDDER";

    public static class Builder {

        private final String placementId;
        private final FacebookAdBidFormat format;

        /**
         * appId and bidderToken are dropped here; the library sends them with the bid request.
         */
        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.placementId = placementId;
            this.format = format;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Builder setCoppa(boolean coppa) {
            return this;
        }

        public Builder setLimitedDataUse(boolean limitedDataUse) {
            return this;
        }

        public Bidder build() {
            return new Bidder(NAME, placementId, format.name());
        }
    }
}
