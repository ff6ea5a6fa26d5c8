/*
 * Runs bidding auctions for one ad type through a state machine. runAuction moves NOT_STARTED to
 * STARTED. The client callback moves to RECEIVED_RESULT, or back to NOT_STARTED on failure or an
 * empty bid list, and notifyOutcome moves to WIN_LOSE_REPORTED. reportLoadFailure,
 * notifyDisplayWinner, close and complete all call reset, which drops the result and at once
 * starts a new auction with the last callback. Load results feed the cool-down manager, and each
 * auction result is sent as an analytics event.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import app.util.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Manages entire auction lifecycle - from running an auction
 * to reporting the winner / loser and reporting results of
 * the winning ads.
 */
public class Auction {

    private final AuctionContext context;
    private State state;
    private AuctionClient bidding;
    private AuctionClient.AuctionResult result;
    /**
     * Set by callers outside the state machine. reset leaves winner and winnerConfirmed untouched,
     * so they carry over into the next auction.
     */
    private AdUnitInfo winner = null;
    private boolean winnerConfirmed = false;
    /**
     * Kept so that reset can restart the auction with the same callback.
     */
    private AuctionClient.AuctionCallback callback;

    public Auction(AuctionContext context) {
        this.context = context;
        this.state = State.NOT_STARTED;
    }

    /**
     * Because runAuction only proceeds from NOT_STARTED, the state must be cleared first. With no
     * bidders the new auction does not start and the state stays NOT_STARTED.
     */
    private void reset() {
        result = null;
        state = State.NOT_STARTED;
        runAuction(callback);
    }

    public void setWinnerConfirmed(boolean confirmed) {
        this.winnerConfirmed = confirmed;
    }

    public State getState() {
        return state;
    }

    public void reportLoadFailure(AdUnitInfo adUnitInfo) {
        Logger.logEnter(context.settings.getAdType().name());

        Logger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        // The failed unit goes into cool-down before the restart, so the cool-down manager sees
        // the failure ahead of the next auction.
        context.coolDownManager.recordFailure(adUnitInfo);
        reset();
    }

    public void reportLoaded(AdUnitInfo adUnitInfo) {
        Logger.logEnter(context.settings.getAdType().name());

        Logger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        // A successful load clears that unit's cool-down. Unlike a failure, it does not reset the
        // auction.
        context.coolDownManager.resetCoolDown(adUnitInfo);
    }

    public void setWinner(AdUnitInfo winner) {
        this.winner = winner;
    }

    public void notifyDisplayWinner() {
        Logger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        Logger.logEnter("Notifying auction display winner: " + context.settings.getAdType().name());
        // The current client is cancelled before reset creates a new one in runAuction.
        bidding.cancel();
        reset();
    }

    public boolean matchesWinner(AdUnitInfo loadedAdUnit) {
        return loadedAdUnit != null && winner != null && loadedAdUnit.equals(winner);
    }

    public void close() {
        Logger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        Logger.logEnter(context.settings.getAdType().name());
        reset();
    }

    public void runAuction(AuctionClient.AuctionCallback auctionCallback) {
        this.callback = auctionCallback;

        Logger.logEnter(context.toString());

        // Rejects calls while an auction is running or its result is still pending. The callback
        // has already been replaced above, though.
        if (state != State.NOT_STARTED) {
            Logger.logWarningMessage("runAction called but state is : " + state);
            return;
        }

        // With no bidders the state stays NOT_STARTED and neither callback method is ever invoked.
        if (context.bidders.isEmpty()) {
            Logger.logDebug("Not running auction as there are no bidders. ");
            return;
        }

        state = State.STARTED;

        bidding = AuctionClientFactory.createClient(context);
        bidding.setResultListener(new AuctionClient.AuctionCallback() {
            @Override
            public void onAuctionFailed(AdType adType, String error) {
                Logger.logEnter(error);
                // Returning to NOT_STARTED lets a later runAuction call try again. No result is
                // stored.
                state = State.NOT_STARTED;
                auctionCallback.onAuctionFailed(adType, error);
            }

            @Override
            public void onAuctionResult(AuctionClient.AuctionResult result) {
                Logger.logEnter(result.toString());

                // The event is sent before the state changes, so it is reported even when the bid
                // list is empty.
                sendAuctionEvent(result);

                Auction.this.result = result;
                // An empty bid list counts as no result: the state returns to NOT_STARTED, yet the
                // caller still receives the result object.
                if (result.getBids().isEmpty()) {
                    state = State.NOT_STARTED;
                } else {
                    state = State.RECEIVED_RESULT;
                }
                auctionCallback.onAuctionResult(result);
            }

            private void sendAuctionEvent(AuctionClient.AuctionResult result) {
                String adType = context.settings.getAdType().getShortId();
                String clientToken = bidding.getToken();
                // Arguments after the context id are key-value pairs: "at" holds the ad type short
                // id and "ac" the client token.
                EventsSender.Event event = new EventsSender.Event("AR", "c", EventsSender.EventContext.AUCTION.getShortId(),
                        "at", adType,
                        "ac", clientToken);

                // True only when a top bid exists and its bidder is on the FAN network.
                boolean isFacebookWinner = result.getTopBid() != null && result.getTopBid().getBidder().getAdUnitInfo().network == AdNetworkType.FAN;

                List<AuctionClient.Bid> bids = result.getBids();
                for (int i = 0; i < bids.size(); i++) {
                    AuctionClient.Bid nextBid = bids.get(i);
                    // Example: bids [ADMOB 1.2, FAN 0.8] with ADMOB on top give AN0=ADMOB, AB0=1.2
                    // and AN1=FAN, with no AB1. If FAN were on top, AB1=0.8 would be added.
                    event.put("AN" + i, nextBid.getBidder().getAdUnitInfo().network);
                    // bid prices of Facebook are only reported when Facebook won the auction
                    if (isFacebookWinner || nextBid.getBidder().getAdUnitInfo().network != AdNetworkType.FAN) {
                        event.put("AB" + i, nextBid.getPrice());
                    }
                }

                EventsSenderHolder.getEventsSender().send(event);
            }
        });
    }

    public String getWinnerPayload() {

        // No payload exists before a result arrives. After notifyOutcome the payload is still
        // returned.
        if (state == State.NOT_STARTED || state == State.STARTED) {
            return null;
        }
        AuctionClient.Bid top = result.getTopBid();
        // Null when the result has no top bid.
        return top != null ? top.getPayload() : null;
    }

    public void notifyOutcome(boolean isWinner, double priceToPay) {
        Logger.assertTrue(state == State.RECEIVED_RESULT);
        Logger.logEnter("Notifying auction winner / loser: " + context.settings.getAdType().name());

        if (isWinner) {
            Logger.logDebug("Notifying auction winner [postponed]: " + context.settings.getAdType().name() + ", winPrice = " + priceToPay);
        } else {
            Logger.logDebug("Notifying auction loser [postponed]: " + context.settings.getAdType().name() + ", winPrice = " + priceToPay);
        }
        state = State.WIN_LOSE_REPORTED;
        // The state advances before the client is told the outcome and price.
        bidding.setAvailability(isWinner, priceToPay);
    }

    public void complete() {
        Logger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        Logger.logEnter(context.settings.getAdType().name());
        reset();
    }

    public boolean isWinner(AdUnitInfo adUnitInfo) {
        // A matching unit alone is not enough; setWinnerConfirmed(true) must also have been
        // called.
        return matchesWinner(adUnitInfo) && winnerConfirmed;
    }

    public enum State {
        /**
         * Auction not started.
         */
        NOT_STARTED,

        /**
         * Auction has started but had not produced any results.
         */
        STARTED,

        /**
         * Auction has ended and produced some results.
         */
        RECEIVED_RESULT,

        /**
         * Auction has ended and results were reported.
         */
        WIN_LOSE_REPORTED
    }

    /**
     * Inputs fixed for the life of an Auction, read both by Auction and by AuctionClientFactory.
     */
    public static class AuctionContext {
        final AuctionSettings settings;
        final List<AuctionClient.Bidder> bidders;
        final Context appContext;
        final AuctionClientType clientType;
        final AuctionCoolDownManager coolDownManager;
        final String auctionUrl;

        public AuctionContext(Context applicationContext, String auctionUrl,
                              AuctionClientType clientType,
                              List<AuctionClient.Bidder> bidders,
                              AuctionSettings settings, AuctionCoolDownManager coolDownManager) {
            // Only the application context is kept, so an Activity passed in is not held.
            this.appContext = applicationContext.getApplicationContext();
            this.auctionUrl = auctionUrl;
            this.clientType = clientType;
            this.bidders = bidders;
            this.settings = settings;
            this.coolDownManager = coolDownManager;
        }

        @Override
        public String toString() {
            // singletonList wraps the bidders list, so it prints inside an extra pair of brackets.
            return "AuctionContext{" +
                    "adType=" + settings.getAdType() +
                    ", auctionClientType=" + clientType +
                    ", bidders=" + Collections.singletonList(bidders) +
                    ", auctionTimeoutMs=" + settings.getTimeoutMs() +
                    ", isInTestMode=" + settings.isTestMode() +
                    '}';
        }
    }
}
