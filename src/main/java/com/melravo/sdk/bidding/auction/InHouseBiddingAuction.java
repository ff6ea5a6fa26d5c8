/*
 * Runs one remote bidding auction per instance. The Builder collects the non-null bidders and the
 * settings, and each built instance gets its own random auction ID. startRemoteAuction creates a
 * remote executor over those bidders and keeps it. It then waits for
 * RemoteAuctionRunner.getRemoteBids on a background executor and passes the bids to the listener.
 * notifyAuctionWinner reports the result for the same ID through the kept executor, so it only has
 * an effect after startRemoteAuction has got past its checks.
 */
package com.melravo.sdk.bidding.auction;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.util.Logger;

import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.remote.RemoteAuctionExecutor;
import com.melravo.sdk.bidding.remote.RemoteBidder;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.bidding.utils.RandomString;
import com.melravo.sdk.mediation.Auction;
import com.melravo.sdk.mediation.AuctionSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Auction Class
 * This class will be used with the {@link AuctionListener}
 */
public class InHouseBiddingAuction {
    /**
     * Null until startRemoteAuction gets past its URL and repeat checks; notifyAuctionWinner does
     * nothing while it is still null.
     */
    @Nullable
    private RemoteAuctionExecutor remoteBidder;
    /**
     * Made once per instance and sent with both the bid request and the winner notice, which ties
     * the two to one auction.
     */
    private final String auctionId;
    private final AuctionSettings auctionSettings;
    private boolean auctionCalled;
    /**
     * This is the builder's own list, not a copy, so bidders added to the same builder after build
     * also appear here.
     */
    private final List<AuctionBidder> bidderList;

    public static RemoteAuctionExecutor newRemoteAuctionExecutor(
            String auctionUrlBase,
            List<AuctionBidder> bidders) {
        return new RemoteBidder.Builder()
                .setAuctionUrlBase(auctionUrlBase)
                .setBidders(bidders)
                .build();
    }

    /**
     * Returns at once; the notice is sent later on the general executor, and only if a remote
     * auction was started.
     */
    public void notifyAuctionWinner(final boolean auctionWinnerWasLoaded, final double clearingPrice) {
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (remoteBidder != null) {
                    remoteBidder.notifyAuctionWinner(auctionId, auctionWinnerWasLoaded, clearingPrice);
                }
            }
        });
    }

    public void startRemoteAuction(
            String auctionUrlBase,
            final AuctionListener listener,
            final Auction.AuctionContext auctionContext) {

        boolean isAuctionUrlValid = !TextUtils.isEmpty(auctionUrlBase);
        boolean isAuctionCalledOnce = !auctionCalled;

        Logger.assertTrue(isAuctionUrlValid, "Failed to start remote auction: " +
                "for running auction remotely, you have to supply the base URL of your bidding server " +
                "that runs the auction");

        Logger.assertTrue(isAuctionCalledOnce, "Multiple attempts to starting auction: " +
                "you should not call startRemoteAuction more than once on a given instance. " +
                "Create a new instance of Auction and run startRemoteAuction.");

        // Both checks are made again here, so a blank URL or a repeated call returns before any
        // state changes or requests, whatever assertTrue does. A blank URL ends the auction with
        // no bids, so the listener always gets an answer.
        if (!isAuctionUrlValid) {
            listener.onAuctionCompleted(new ArrayList<>());
            return;
        }
        if (auctionCalled) {
            return;
        }
        // Set before any executor is made or task queued, so a second call stops at the check
        // above.
        auctionCalled = true;

        Logger.logDebug("Remote auction started. Auction ID: " + auctionId);

        final RemoteAuctionExecutor bidder = newRemoteAuctionExecutor(auctionUrlBase, bidderList);
        // Kept so that notifyAuctionWinner reaches the same executor that ran this auction.
        remoteBidder = bidder;

        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                long timeBeforeStartWaitingForRemoteBids = System.currentTimeMillis();
                // Blocks this background thread for up to the settings' timeout; getRemoteBids
                // returns an empty list on timeout, on failure or when there is no result.
                List<RemoteBid> biddings = RemoteAuctionRunner.getRemoteBids(auctionId, bidder, auctionSettings, auctionContext);
                Logger.logDebug("Auction finished after " + (System.currentTimeMillis() - timeBeforeStartWaitingForRemoteBids) + "ms");
                // Runs on the executor thread, not the caller's, and hands the listener a fresh
                // list built from the bids.
                listener.onAuctionCompleted(new ArrayList<>(biddings));
            }
        });
    }

    /**
     * A null settings object is only rejected here, when build is called, not when the Builder is
     * created.
     */
    private InHouseBiddingAuction(AuctionSettings auctionSettings, final List<AuctionBidder> bidders) {
        if (auctionSettings == null) {
            throw new IllegalArgumentException("Missing auction settings");
        }
        this.auctionSettings = auctionSettings;
        this.auctionCalled = false;
        this.bidderList = bidders;
        this.auctionId = RandomString.get();


    }

    /**
     * Builder to create an {@link InHouseBiddingAuction}.
     */
    public static class Builder {
        private final List<AuctionBidder> bidders;
        private final AuctionSettings auctionSettings;


        /**
         * Create a new builder.
         *
         */
        public Builder(AuctionSettings auctionSettings) {
            this.auctionSettings = auctionSettings;
            bidders = new LinkedList<AuctionBidder>();
        }

        /**
         * Null bidders are skipped, and the others keep the order in which they were added.
         */
        public Builder addBidder(@Nullable AuctionBidder bidder) {
            if (bidder != null) {
                bidders.add(bidder);
            }
            return this;
        }


        public InHouseBiddingAuction build() {
            return new InHouseBiddingAuction(auctionSettings, bidders);
        }


    }
}
