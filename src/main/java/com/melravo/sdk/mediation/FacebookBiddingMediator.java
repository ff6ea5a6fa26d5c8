/*
 * Runs a BiddingKit header-bidding auction across IronSource and FAN bidders and turns the
 * waterfall it returns into an AuctionResult for the caller. startAuction initializes BiddingKit
 * once per process, keeps the request and builds the auction from the bidders that could be
 * created. setResultListener then starts the remote auction and maps each waterfall entry back to
 * the request's bidder for its network. The winning entry is stored so that cancel can pass it to
 * the auction's notifyDisplayWinner, and setAvailability does nothing here.
 */
package com.melravo.sdk.mediation;

import android.text.TextUtils;

import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.IronSourceAdFormat;
import com.facebook.biddingkit.ironsource.IronSourceBidder;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.providers.ironsource.IronSourceHelper;

import app.util.ExceptionReporter;
import app.util.Logger;
import privacy.PrivacyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapts a BiddingKit auction of IronSource and FAN bidders to AuctionClient. startAuction must
 * run first, because setResultListener and cancel use the auction it builds.
 */
public class FacebookBiddingMediator implements AuctionClient {

    /**
     * Static, so BiddingKit is initialized only by the first instance to start an auction; the
     * timeout in its config comes from that first request, and later requests' timeouts are not
     * applied.
     */
    private static boolean biddingKitInitialized;

    private Auction.AuctionContext request;
    private com.facebook.biddingkit.auction.Auction auction;
    /**
     * First entry of the last completed waterfall; it stays null until an auction completes with
     * at least one entry, and cancel does nothing while it is null.
     */
    private WaterfallEntry winner;
    /**
     * Set only when at least one bidder could be created, so a request whose bidders all lack
     * tokens or use unsupported networks still ends in onAuctionFailed.
     */
    private boolean hasBidders = false;

    @Override
    public String getToken() {
        return "FBK";
    }

    @Override
    public void setAvailability(boolean isWinner, double price) {
        // ignored
    }

    @Override
    public void cancel() {
        if(winner != null) {
            auction.notifyDisplayWinner(winner);
        }
    }

    @Override
    public void startAuction(Auction.AuctionContext request) {

        if(!biddingKitInitialized) {
            Logger.logDebug("Initializing BiddingKit");
            biddingKitInitialized = true;

            BiddingKit.setDebugBuild(Logger.isDebugEnabled());

            // The JSON sets only the auction timeout; for a timeout of 3000 ms it reads
            // {"auction": {"timeout_ms": 3000}}.
            String config = "{\n" +
            "  \"auction\": {\n" +
            "    \"timeout_ms\": " + request.settings.getTimeoutMs() +"\n"+
            "  }\n" +
            "}\n";

            BiddingKit.init(request.appContext, config);
        }

        // Stored before the empty check because setResultListener reads the ad type from it on the
        // failure path, and createBidder reads the settings and context from it.
        this.request = request;
        // With no bidders the auction is not built here, so setResultListener reports the problem
        // to the callback.
        if (request.bidders == null || request.bidders.isEmpty()) return;

        com.facebook.biddingkit.auction.Auction.Builder auctionBuilder =
                new com.facebook.biddingkit.auction.Auction.Builder();

        for (AuctionClient.Bidder bidderInfo: request.bidders) {

            com.facebook.biddingkit.bidders.Bidder bidder = createBidder(bidderInfo);
            // A null from createBidder drops that one bidder without failing the auction.
            if(bidder != null){
                hasBidders = true;
                auctionBuilder.addBidder(bidder);
            }

        }

        auction = auctionBuilder.build();

    }

    @Override
    public void setResultListener(final AuctionCallback callback) {
        Logger.logEnterIfDebug();

        // The callback is told about the failure, so the caller always gets an answer on this path.
        if (auction == null || !hasBidders) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "Couldn't start FB auction. Data for supported bidders not found.");
            callback.onAuctionFailed(request.settings.getAdType(), "Couldn't start FB auction. Data for supported bidders not found.");
            return;
        }

        final Waterfall localWaterfall = new SortedWaterfall();
        AuctionListener auctionListener = new AuctionListener() {


            // Maps a BiddingKit bidder name to a network and returns the first request bidder on
            // that network, so a second bidder for the same network is never matched. Unknown
            // names and networks with no request bidder return null, which aborts the whole
            // result.
            private AuctionClient.Bidder findBidder(String bidderName) {
                AdNetworkType adNetworkType;
                if (bidderName.equals(IronSourceBidder.NAME)) {
                    adNetworkType = AdNetworkType.IRONSOURCE;
                } else if (bidderName.equals(FacebookBidder.NAME)) {
                    adNetworkType = AdNetworkType.FAN;
                } else {
                    Logger.reportAssertion("bidderName: " + bidderName + " unknown.");
                    return null;
                }

                for (AuctionClient.Bidder bidder : request.bidders) {
                    if (bidder.getAdUnitInfo().network == adNetworkType) {
                        return bidder;
                    }
                }

                Logger.reportAssertion("Could not find bidder for: " + adNetworkType);
                return null;

            }

            @Override
            public void onAuctionCompleted(Waterfall waterfall) {

                List<AuctionClient.Bid> auctionBids = new ArrayList<>();
                Iterator<WaterfallEntry> iterator = waterfall.entries().iterator();

                if(iterator.hasNext()) {
                    // The first waterfall entry is the auction winner.
                    winner = iterator.next();
                    // Walks the entries again from the start, so the winner is also turned into a
                    // bid; entries without a bid must still match a bidder but add nothing.
                    for (WaterfallEntry entry : waterfall.entries()) {

                        AuctionClient.Bidder bidder = findBidder(entry.getEntryName());
                        if (bidder == null) {
                            // One unmatched entry drops the whole result, and the callback is told
                            // that the auction failed.
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "null bidder for: " + entry.getEntryName() + " aborting auction result");
                            callback.onAuctionFailed(request.settings.getAdType(), "null bidder for: " + entry.getEntryName());
                            return;
                        }

                        if (entry.getBid() != null) {
                            // BiddingKit reports the price in cents while Bid takes whole units,
                            // so 250 cents becomes 2.5.
                            auctionBids.add(new AuctionClient.Bid(bidder, entry.getCPMCents() / 100.00, entry.getBid().getPayload()));
                        }
                    }
                }

                // An empty waterfall reaches here with an empty bid list and is reported as a
                // result, not a failure.
                AuctionResult auctionResult = new AuctionResult(request.settings.getAdType(), auctionBids);
                callback.onAuctionResult(auctionResult);
            }

        };

        // Starting here rather than in startAuction lets the listener capture the callback, which
        // later gets either onAuctionResult or onAuctionFailed.
        auction.startRemoteAuction(request.auctionUrl, localWaterfall, auctionListener);

    }

    private com.facebook.biddingkit.bidders.Bidder createBidder(AuctionClient.Bidder bidderInfo) {
        AdUnitInfo adUnitInfo = bidderInfo.getAdUnitInfo();
        String bidderToken = bidderInfo.getBidderToken();

        // A missing or empty token is reported and the bidder is skipped, since neither bidder
        // type is built without one.
        if(TextUtils.isEmpty(bidderToken)) {
            ExceptionReporter
                    .getInstance()
                    .reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "Couldn't obtain bidder token for: " + adUnitInfo);
            return null;
        }

        switch (adUnitInfo.network) {
            case IRONSOURCE:
                // IronSource takes an instance id derived from the unit id; any ad type other than
                // INTERSTITIAL is bid as rewarded video.
                return new IronSourceBidder.Builder(
                        adUnitInfo.appId,
                        IronSourceHelper.toInstanceId(adUnitInfo.unitId),
                        adUnitInfo.adType == AdType.INTERSTITIAL ? IronSourceAdFormat.INTERSTITIAL : IronSourceAdFormat.REWARDED_VIDEO,
                        bidderToken
                )
                        .setTestMode(request.settings.isTestMode())
                        .build();

            case FAN:
                // FAN bids also carry the COPPA flag from PrivacyInfo and ask for limited data use
                // only when privacy consent is RESTRICTED.
                return new FacebookBidder.Builder(
                        adUnitInfo.appId,
                        adUnitInfo.unitId,
                        adUnitInfo.adType == AdType.INTERSTITIAL ? FacebookAdBidFormat.INTERSTITIAL : FacebookAdBidFormat.REWARDED_VIDEO,
                        bidderToken
                )
                        .setTestMode(request.settings.isTestMode())
                        .setCoppa(PrivacyInfo.getInstance(request.appContext).isCoppa())
                        .setLimitedDataUse(Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED)
                        .build();
                // Any other network logs an error and falls through to the null return, so that
                // bidder is left out of the auction.
                default:
                    Logger.logError("Unknown bidder: " + adUnitInfo.network);
                    break;
        }
        return null;
    }

}
