/*
 * Reports one auction's outcome back to the remote auction server. It keeps the ids and
 * notification data captured when the bids came back, and serializes them with the win flag and
 * price into a JSON post.
 */
package com.melravo.sdk.bidding.remote;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.dtos.AuctionWinnerNotification;
import com.melravo.sdk.bidding.http.util.RequestSender;

class RemoteNotifier {
    private final String mOctopusAppId;
    private final String mGameUserId;
    private final String mAuctionId;
    private final String mRemoteAuctionUrl;
    private final String mNotificationData;
    private final Gson gson = new Gson();

    public RemoteNotifier(String appId, String gameUserId, String remoteAuctionUrl, String auctionId, String notificationData) {
        mOctopusAppId = appId;
        mGameUserId = gameUserId;
        mAuctionId = auctionId;
        mRemoteAuctionUrl = remoteAuctionUrl;
        // Null notification data is stored as an empty string, so the payload always carries a
        // string.
        mNotificationData = notificationData == null ? "" : notificationData;
    }

    @VisibleForTesting
    public AuctionWinnerNotification buildAuctionWinnerPayload(boolean win, double bidPrice){
        return new AuctionWinnerNotification(mOctopusAppId, mGameUserId, mAuctionId, mNotificationData, win, bidPrice);
    }

    public void notifyAuctionWinner(boolean win, double bidPrice){
        String payload = gson.toJson(buildAuctionWinnerPayload(win, bidPrice));
        // Posts to the base URL plus /notifyWinner with a 2000 timeout; the response is not read.
        RequestSender.post(mRemoteAuctionUrl + "/notifyWinner", 2000, payload);
    }
}
