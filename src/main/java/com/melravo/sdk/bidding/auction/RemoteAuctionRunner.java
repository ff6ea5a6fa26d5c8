package com.melravo.sdk.bidding.auction;

import app.util.Logger;

import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.gen.Bid;
import com.melravo.sdk.bidding.remote.RemoteAuctionExecutor;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.mediation.Auction;
import com.melravo.sdk.mediation.AuctionSettings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds static helpers only. Being abstract keeps it from being instantiated.
 */
abstract class RemoteAuctionRunner {


    /**
     * Logs a successful bid response.
     *
     * @param biddingId     The ID of the auction
     * @param bidderName   The bidder name to calculate price
     * @param priceInCents The price in cents of the bid
     */
    public static void addSuccessEventLog(String biddingId, String bidderName,
                                          Double priceInCents,
                                          long endToEndLatencyMs
    ) {
        Logger.logDebug(bidderName + " succeeded to get a bid. CPM cents: " + priceInCents);
    }

    /**
     * Logs a timeout while getting a bid.
     *
     * @param biddingId   The ID of the auction.
     * @param bidderName The bidder name to calculate price.
     */
    public static void addTimeoutEventLog(String biddingId, final String bidderName) {
        Logger.logDebug(bidderName + " timed out while getting a bid.");
    }

    /**
     * Logs an exception raised while getting a bid.
     *
     * @param biddingId   The ID of the auction.
     * @param bidderName The bidder name to calculate price.
     * @param e          The exception we got.
     */
    public static void addExceptionEventLog(String biddingId, String bidderName, Exception e) {
        Logger.logError(bidderName + " failed to get bid. Got exception", e);
    }

    /**
     * This method will make a remote call and log the outcome
     * for the remote bidders price calculation.
     *
     * @param biddingId      The ID of the auction.
     * @param executor       The actual remote bidder object that makes the call.
     * @param auctionSettings The auction settings object that contains timeout value
     *                               and app settings.
     * @param auctionContext The auction context that contains extra data required from the
     *                       integrative server.
     * @return List of RemoteBid if we found any.
     */
    public static List<RemoteBid> getRemoteBids(final String biddingId,
                                                final RemoteAuctionExecutor executor,
                                                final AuctionSettings auctionSettings,
                                                final Auction.AuctionContext auctionContext) {

        // The request runs on the scheduled executor, so this thread can cap its wait with the
        // settings timeout. The caller blocks for about that long at most.
        Future<RemoteAuctionResult> futureFinalResult = MultiAsyncTaskExecutor.SCHEDULED_EXECUTOR.submit(
                new Callable<RemoteAuctionResult>() {
                    @Override
                    public RemoteAuctionResult call() {
                        return executor.requestBids(biddingId, auctionSettings, auctionContext);
                    }
                }
        );
        RemoteAuctionResult remoteAuctionResult = null;


        try {
            // The timeout is read in milliseconds. For example, getTimeoutMs() of 1500 waits up to
            // 1.5 s for the whole remote call.
            remoteAuctionResult = futureFinalResult.get(auctionSettings.getTimeoutMs(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            Logger.logError("An exception occurred when requesting remote bids for auction " + biddingId, e);
            addExceptionEventLog(biddingId, "Remote bidder", e);
        } catch (TimeoutException e) {
            // Interrupts the abandoned request, so it is not left holding an executor thread after
            // the auction gives up on it.
            futureFinalResult.cancel(true);
            addTimeoutEventLog(biddingId, "Remote bidder");
            Logger.logDebug("Auction ID: " + biddingId + " timed out after " + auctionSettings.getTimeoutMs() + "ms");
        }
        // Failure, timeout, or a null from requestBids all end in a new empty list. This method
        // never returns null.
        if (remoteAuctionResult == null) {
            return new LinkedList<>();
        }
        List<RemoteBid> items = remoteAuctionResult.getAuctionBids();
        if (items == null) {
            return new LinkedList<>();
        }
        // A bid without a bidder type or rendering data can be neither credited nor loaded, so it
        // is dropped; when no bid is left the auction ends with no bids.
        for (Iterator<RemoteBid> iterator = items.iterator(); iterator.hasNext(); ) {
            RemoteBid item = iterator.next();
            if (item.getBidderType() == null || item.getSdKRenderingData() == null || item.getPayload() == null) {
                Logger.logError("Dropping incomplete bid of auction " + biddingId + ": " + item);
                iterator.remove();
            }
        }
        // Logs one entry per bid. Each entry carries the latency of the whole remote call, not a
        // per-bidder figure.
        for (Bid item : remoteAuctionResult.getAuctionBids()) {
            addSuccessEventLog(biddingId, item.getBidderName(), item.getPrice(), remoteAuctionResult.getLatency());
        }

        // Returns the result's own list, not a copy.
        return items;
    }
}
