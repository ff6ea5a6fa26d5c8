/**
 * Stand-in for the bidding library's IronSourceBidder: builds the IronSource participant of an
 * auction.
 */
package com.facebook.biddingkit.ironsource;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.IronSourceAdFormat;

public class IronSourceBidder {

    public static final String NAME = "IRONSOURCE_BIDDER";

    public static class Builder {

        private final String instanceId;
        private final IronSourceAdFormat format;

        /**
         * appId and token are dropped here; the library sends them.
         */
        public Builder(String appId, String instanceId, IronSourceAdFormat format, String token) {
            this.instanceId = instanceId;
            this.format = format;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Bidder build() {
            return new Bidder(NAME, instanceId, format.name());
        }
    }
}
