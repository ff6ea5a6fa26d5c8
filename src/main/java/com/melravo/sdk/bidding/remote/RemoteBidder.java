/*
 * Runs one remote auction per call: requestBids builds a payload from the shared Builder, posts it
 * to the auction endpoint and parses the reply into a RemoteAuctionResult. For each auction id it
 * then stores a RemoteNotifier, which notifyAuctionWinner later removes and fires. The winner
 * report must therefore come after requestBids for the same id, and it goes out at most once.
 */
package com.melravo.sdk.bidding.remote;

import androidx.annotation.VisibleForTesting;

import app.util.Logger;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.AuctionRequest;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.http.client.HttpResponse;
import com.melravo.sdk.bidding.http.util.RequestSender;
import com.melravo.sdk.mediation.Auction;
import com.melravo.sdk.mediation.AuctionSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RemoteBidder implements RemoteAuctionExecutor {

    private final Gson gson = new Gson();
    protected final Builder mBidderData;
    /**
     * Notifiers keyed by auction id, added in requestBids and taken out in notifyAuctionWinner;
     * each single put or remove is synchronized.
     */
    private final Map<String, RemoteNotifier> mRemoteNotifiers;

    private RemoteBidder(Builder bidderData) {
        mBidderData = bidderData;
        mRemoteNotifiers = Collections.synchronizedMap(new HashMap<String, RemoteNotifier>());
    }

    /**
     * Falls back to 10000 when the configured timeout is zero or negative, so 0 gives 10000 while
     * 2500 gives 2500.
     */
    private int getRequestTimeout(AuctionSettings auctionSettings) {
        if (auctionSettings.getTimeoutMs() <= 0) {
            Logger.logError("Auction timeout setting recieved from the server is invalid! Use default 10sec timeout insted.");
            return 10 * 1000;
        }

        return (int) auctionSettings.getTimeoutMs();
    }

    @VisibleForTesting
    public String getPayload(String auctionId, AuctionSettings auctionSettings) {
        mBidderData.setAuctionId(auctionId);
        AuctionRequest payload = RemoteBidderPayloadBuilder.getPayload(mBidderData, auctionSettings);
        return gson.toJson(payload);
    }

    @Override
    public void notifyAuctionWinner(String auctionId, boolean win, double bidPrice) {
        // Uses remove rather than get, so a second call for the same id finds nothing and only
        // logs an error.
        RemoteNotifier remoteNotifier = mRemoteNotifiers.remove(auctionId);
        if (remoteNotifier == null) {
            Logger.logError("Remote Bidder did not get to initialize notifier", new Throwable());
            return;
        }
        remoteNotifier.notifyAuctionWinner(win, bidPrice);
    }

    @Override
    public RemoteAuctionResult requestBids(String auctionId, AuctionSettings auctionSettings, Auction.AuctionContext auctionContext) {
        long startTime = System.currentTimeMillis();
        HttpResponse response = RequestSender.post(mBidderData.getAuctionUrlBase() + "/auction", getRequestTimeout(auctionSettings), getPayload(auctionId, auctionSettings));
        RemoteAuctionResult result = RemoteBidsBuilder.get(auctionId, response, startTime);
        // The notifier is registered even when the result holds no bids, and it carries whatever
        // notification data the result returned.
        mRemoteNotifiers.put(auctionId, new RemoteNotifier(Pam.getAppId(), Pam.getExternalUserId(), mBidderData.getAuctionUrlBase(), auctionId, result.getNotificationData()));
        return result;
    }

    public static class Builder {

        private String mAuctionId = "";
        private List<AuctionBidder> mBidders = new LinkedList<>();
        private String mAuctionUrlBase = "";

        public Builder setAuctionId(String auctionId) {
            mAuctionId = auctionId;
            return this;
        }

        public Builder setBidders(List<AuctionBidder> bidders) {
            mBidders = bidders;
            return this;
        }

        public Builder setAuctionUrlBase(String auctionUrlBase) {
            mAuctionUrlBase = auctionUrlBase;
            return this;
        }

        public String getAuctionId() {
            return mAuctionId;
        }

        public String getAuctionUrlBase() {
            return mAuctionUrlBase;
        }

        public List<AuctionBidder> getBidders() {
            return mBidders;
        }

        public RemoteBidder build() {
            return new RemoteBidder(this);
        }
    }
}
