/*
 * Test AuctionClient that never calls a network. startAuction only stores the context.
 * setResultListener then schedules a single callback on a private scheduler thread one second
 * later, and the bids it builds depend on the static strategy. getToken returns a fixed value,
 * while cancel and setAvailability only log.
 */
package com.melravo.sdk.mediation;

import app.util.Logger;

import com.melravo.sdk.common.StringGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MockAuctionClient implements AuctionClient {

    /**
     * A single thread, so results scheduled by successive setResultListener calls run one after
     * another, in order.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private Auction.AuctionContext context;

    public enum Strategy {
        FIRST_BIDDER_WIN, //highest bid
        LAST_BIDDER_WIN,
        RANDOM_WINNER,
        NO_BIDS_RETURNED
    }

    /**
     * FIRST_BIDDER_WIN by default, so the first bidder in list order gets the highest bid.
     */
    private static Strategy strategy = Strategy.FIRST_BIDDER_WIN;


    @Override
    public String getToken() {
        return "MOCK";
    }


    @Override
    public void cancel() {
        Logger.logEnterIfDebug();
    }

    @Override
    public void startAuction(Auction.AuctionContext context) {
        Logger.logEnterIfDebug();
        // Overwritten on each call. A pending result reads whichever context is current when it
        // runs.
        this.context = context;
    }

    @Override
    public void setResultListener(AuctionCallback callback) {
        Logger.logEnterIfDebug();

        // Runs on the single scheduler thread, not the caller's. It reads context, so
        // startAuction must have been called first.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The first three strategies share one path and differ only in how the bidder list
                // is ordered before the prices are given out.
                switch (strategy) {
                    case RANDOM_WINNER:
                    case FIRST_BIDDER_WIN:
                    case LAST_BIDDER_WIN:
                        // Works on a copy, so shuffling or reversing never changes
                        // context.bidders.
                        List<Bidder> bidders = new ArrayList<>(context.bidders);
                        List<Bid> bids = new ArrayList<>(bidders.size());
                        if (strategy == Strategy.RANDOM_WINNER) {
                            Collections.shuffle(bidders);
                        }
                        if (strategy == Strategy.LAST_BIDDER_WIN) {
                            Collections.reverse(bidders);
                        }
                        // Bids fall by 1.37 from 9.99 in list order, floored at 0: about 9.99,
                        // 8.62, 7.25, 5.88, 4.51, 3.14, 1.77 and 0.40, then 0 for the ninth bidder
                        // and every bidder after it.
                        double cpm = 9.99;
                        for (int i = 0; i < bidders.size(); i++) {
                            Bidder bidder = bidders.get(i);
                            bids.add(new Bid(bidder, cpm, StringGenerator.random(StringGenerator.AlphaBet.ALPHANUMERIC, 4)));
                            cpm = Math.max(0, cpm - 1.37);
                        }
                        Logger.logDebug("calling onAuctionComplete()");
                        callback.onAuctionResult(new AuctionResult(context.settings.getAdType(), bids));
                        break;
                    case NO_BIDS_RETURNED:
                        // An empty list of bids for the auction's ad type.
                        callback.onAuctionResult(new AuctionResult(context.settings.getAdType(), new ArrayList<Bid>()));
                        break;
                }
            }
        }, 1, TimeUnit.SECONDS);
    }

    @Override
    public void setAvailability(boolean isWinner, double price) {
        Logger.logEnterIfDebug();
    }


}
