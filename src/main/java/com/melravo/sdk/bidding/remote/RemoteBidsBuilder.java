/*
 * Turns the HTTP reply to an auction request into a RemoteAuctionResult. A parsed body becomes the
 * result with its latency overwritten, while a null response, an empty body or invalid JSON each
 * yield an empty result for the same auction id.
 */
package com.melravo.sdk.bidding.remote;

import app.util.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.http.client.HttpResponse;
import com.melravo.sdk.bidding.http.util.HttpStatusCode;

import java.util.LinkedList;

public abstract class RemoteBidsBuilder {

    private static final Gson gson = new Gson();

    public static RemoteAuctionResult get(String auctionId, HttpResponse response, long startTime) {
        // Latency is measured at entry, so it covers the request but not the parsing; a start at
        // 1000 and entry at 1350 gives 350.
        long latency = System.currentTimeMillis() - startTime;
        final LinkedList<RemoteBid> emptyList = new LinkedList<>();

        if (response == null) {
            Logger.logDebug("Got empty http response from Server!");
            return new RemoteAuctionResult(auctionId, "", emptyList, latency);
        }

        Logger.logDebug(getBidderLogMessage(response.getStatus(), latency));

        String responseBody = response.getBodyAsString();
        if (responseBody != null && !responseBody.isEmpty()) {
            Logger.logDebug("Bid response from Server (" + response.getUrl() + "): " + responseBody);
            try {
                RemoteAuctionResult remoteAuctionResult = gson.fromJson(responseBody, RemoteAuctionResult.class);
                remoteAuctionResult.setLatency(latency);
                return remoteAuctionResult;
            } catch (JsonSyntaxException e) {
                Logger.logError("Failed to parse response json.", e);
            }
        } else {
            // Reached when the body is null or empty, whatever the status; the message comes from
            // the HttpStatusCode lookup.
            String errorMessage = getBidderErrorMessage(response.getStatus());
            Logger.logError(errorMessage);
        }

        // Also reached after a JSON syntax error, since the catch only logs it.
        return new RemoteAuctionResult(auctionId, "", emptyList, latency);
    }

    private static String getBidderErrorMessage(int status) {
        HttpStatusCode httpStatusCode = HttpStatusCode.getValue(status);
        return httpStatusCode.getErrorMessage();
    }

    private static String getBidderLogMessage(int status, long latency) {
        return "Bid request for remote finished. HTTP status: " + status + ". Time taken: " + latency + "ms";
    }
}
