/**
 * Stand-in for the bidding library's Auction: a remote auction among the bidders it was built
 * with. Every bidder bids: the result, handed to the listener later on the main looper, is a copy
 * of the given waterfall with one bid inserted per bidder (the first bidder highest, 100 CPM cents
 * above the next).
 */
package com.facebook.biddingkit.auction;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

public class Auction {

    private final List<Bidder> bidders;

    private Auction(List<Bidder> bidders) {
        this.bidders = bidders;
    }

    /**
     * Runs the auction. The auction URL is where the real library sends it; the stand-in answers
     * itself.
     */
    public void startRemoteAuction(String auctionUrl, Waterfall waterfall, AuctionListener listener) {
        final Waterfall result = waterfall.createWaterfallCopy();
        int count = bidders.size();
        for (int i = 0; i < count; i++) {
            Bidder bidder = bidders.get(i);
            String payload = bidder.getBidderName() + ":" + bidder.getPlacementId() + ":" + bidder.getFormat();
            // Prices are invented here: with three bidders they are 300, 200 and 100 CPM cents; in
            // the library each bidder sets its own.
            result.insert(new AuctionBid(bidder.getBidderName(), 100.0 * (count - i), payload));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuctionCompleted(result));
    }

    /**
     * Tells the library which entry was displayed after this auction.
     */
    public void notifyDisplayWinner(WaterfallEntry winner) {
    }

    public static class Builder {

        private final List<Bidder> bidders = new ArrayList<>();

        public Builder addBidder(Bidder bidder) {
            bidders.add(bidder);
            return this;
        }

        public Auction build() {
            return new Auction(new ArrayList<>(bidders));
        }
    }

    private static final class AuctionBid implements Bid {

        private final String bidderName;
        private final double price;
        private final String payload;

        AuctionBid(String bidderName, double price, String payload) {
            this.bidderName = bidderName;
            this.price = price;
            this.payload = payload;
        }

        @Override
        public String getBidderName() {
            return bidderName;
        }

        @Override
        public double getPrice() {
            return price;
        }

        @Override
        public String getPayload() {
            return payload;
        }
    }
}
