/*
 * Contract for a bidding auction client and the value types it exchanges. A client is given an
 * AuctionCallback, started with an AuctionContext, and later reports either an AuctionResult or a
 * failure message for an ad type. A result holds Bids, each naming the Bidder that placed it, its
 * price and a payload. setAvailability carries a winner flag with a price, and cancel stops the
 * client.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.List;

public interface AuctionClient {
    String getToken();

    void cancel();

    void setResultListener(AuctionCallback callback);

    void startAuction(Auction.AuctionContext context);

    void setAvailability(boolean isWinner, double price);

    interface AuctionCallback {
        void onAuctionResult(AuctionResult result);

        void onAuctionFailed(AdType adType, String error);
    }

    class AuctionResult {
        private AdType adType;
        /**
         * The initializer is always replaced by the constructor argument, so a null list passed in
         * makes getTopBid throw on size().
         */
        private List<Bid> bids = new ArrayList<>();

        public AuctionResult(AdType type, List<Bid> bids) {
            this.adType = type;
            this.bids = bids;
        }

        public AdType getAdType() {
            return adType;
        }

        public List<Bid> getBids() {
            return bids;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "adType=" + adType +
                    ", bids=" + bids +
                    '}';
        }

        /**
         * Only the first bid is examined, so the list is expected to be ordered best first. It
         * returns null when the list is empty or the first price is not positive. For example,
         * prices [0.0, 2.5] give null.
         */
        public Bid getTopBid() {
            if (bids.size() == 0) {
                return null;
            }

            Bid top = bids.get(0);
            return top.getPrice() > 0 ? top : null;
        }
    }

    class Bid {
        private Bidder bidder;
        /**
         * The price is boxed, but getPrice unboxes it, so a Bid built with a null price throws
         * when getPrice is called.
         */
        private Double price;
        private String payload;

        public Bid(Bidder bidder, Double price, String payload) {
            this.bidder = bidder;
            this.price = price;
            this.payload = payload;
        }

        public double getPrice() {
            return price;
        }

        public Bidder getBidder() {
            return bidder;
        }

        public String getPayload() {
            return payload;
        }

        public String toString() {
            // The payload is shortened to at most 10 characters followed by "...". For example,
            // "abc" becomes "abc..." and a 40-character payload shows only its first 10.
            String payloadTeaser = payload == null ? "null" : payload.substring(0, Math.min(10, payload.length())) + "...";
            return "Bid{" +
                    "bidder=" + bidder.getAdUnitInfo() +
                    ", bid=" + price +
                    ", payload='" + payloadTeaser + '\'' +
                    '}';
        }
    }

    class Bidder {
        private AdUnitInfo adUnitInfo;
        private AuctionBidderTokenProvider tokenProvider;
        boolean active;

        public Bidder(AdUnitInfo adUnitInfo, AuctionBidderTokenProvider tokenProvider, boolean active) {
            this.adUnitInfo = adUnitInfo;
            this.tokenProvider = tokenProvider;
            this.active = active;
        }

        public AdUnitInfo getAdUnitInfo() {
            return adUnitInfo;
        }

        /**
         * The token is fetched from the provider on every call and is not cached.
         */
        public String getBidderToken() {
            return tokenProvider.getBidderToken();
        }

        public String toString() {
            return "Bidder{" +
                    "network=" + adUnitInfo.network +
                    '}';
        }
    }
}
