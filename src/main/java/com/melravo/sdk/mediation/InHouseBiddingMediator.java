/*
 * Runs the SDK's own remote bidding auction and turns the returned bids into an AuctionResult.
 * startAuction keeps the request and builds an InHouseBiddingAuction from the request bidders that
 * are not cooling down and could be created, each carrying the custom targeting properties its ad
 * unit asks for. setResultListener starts the remote auction, maps each returned bid by bidder
 * name to the request bidder for its network, and answers the callback once with either a result
 * or a failure. setAvailability forwards the winner flag and price to the auction, so it needs
 * startAuction to have built one.
 */
package com.melravo.sdk.mediation;

import android.text.TextUtils;

import com.melravo.sdk.bidding.auction.AuctionListener;
import com.melravo.sdk.bidding.auction.InHouseBiddingAuction;
import com.melravo.sdk.bidding.bidders.AdcolonyBidder;
import com.melravo.sdk.bidding.bidders.AdmobBidder;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.bidders.FacebookBidder;
import com.melravo.sdk.bidding.bidders.IronSourceBidder;
import com.melravo.sdk.bidding.bidders.UnityBidder;
import com.melravo.sdk.bidding.bidders.VungleBidder;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.providers.ironsource.IronSourceHelper;
import com.melravo.sdk.providers.unity.UnityPlacementResolver;

import app.util.ExceptionReporter;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InHouseBiddingMediator implements AuctionClient {

    private Auction.AuctionContext request;
    private InHouseBiddingAuction auction;
    /**
     * True only when at least one bidder was added; with every bidder cooling down or unbuildable
     * the auction is still built, but setResultListener reports failure instead of starting it.
     */
    private boolean hasBidders = false;

    @Override
    public String getToken() {
        return "IN_HOUSE";
    }

    @Override
    public void startAuction(Auction.AuctionContext request) {
        // Stored before the empty check so that setResultListener can still read the ad type when
        // it reports failure.
        this.request = request;

        if (request.bidders == null || request.bidders.isEmpty()) return;

        InHouseBiddingAuction.Builder auctionBuilder = new InHouseBiddingAuction.Builder(request.settings);

        for (AuctionClient.Bidder bidderInfo: request.bidders) {
            // Ad units in cool-down are left out of this auction entirely, as if they had not been
            // in the request.
            if (request.coolDownManager.isCoolingDown(bidderInfo.getAdUnitInfo())) {
                continue;
            }
            AuctionBidder auctionBidder = createBidder(bidderInfo);
            if(auctionBidder != null){
                hasBidders = true;
                auctionBuilder.addBidder(auctionBidder);
            }
        }

        auction = auctionBuilder.build();

    }

    @Override
    public void setResultListener(final AuctionCallback callback) {
        Logger.logEnterIfDebug();

        // The callback is told about the failure, so the caller always gets an answer on this path.
        if (auction == null || !hasBidders) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Couldn't start in-house auction. Data for supported bidders not found.");
            callback.onAuctionFailed(request.settings.getAdType(), "Couldn't start in-house auction. Data for supported bidders not found.");
            return;
        }

        AuctionListener auctionListener = new AuctionListener() {

            // The bid's bidder name is compared with BidderType constant names, so "UNITY" maps to
            // AdNetworkType.UNITY. The first request bidder on that network is returned, and null
            // for unknown names or for networks missing from the request.
            private Bidder findBidder(String bidderName) {
                AdNetworkType adNetworkType;
                if (bidderName.equals(BidderType.ADCOLONY.name())){
                    adNetworkType = AdNetworkType.ADCOLONY;
                }else
                if (bidderName.equals(BidderType.ADMOB.name())) {
                    adNetworkType = AdNetworkType.ADMOB;
                } else if (bidderName.equals(BidderType.FACEBOOK.name())) {
                    adNetworkType = AdNetworkType.FAN;
                } else if (bidderName.equals(BidderType.IRONSOURCE.name())) {
                    adNetworkType = AdNetworkType.IRONSOURCE;
                } else if (bidderName.equals(BidderType.VUNGLE.name())) {
                    adNetworkType = AdNetworkType.VUNGLE;
                } else if (bidderName.equals(BidderType.UNITY.name())) {
                    adNetworkType = AdNetworkType.UNITY;
                } else {
                    Logger.reportAssertion("bidderName: " + bidderName + " unknown.");
                    return null;
                }

                for (AuctionClient.Bidder bidder : request.bidders) {
                    if (bidder.getAdUnitInfo().network == adNetworkType) {
                        return bidder;
                    }
                }
                Logger.reportAssertion("Could not find bidder info for: " + adNetworkType);
                return null;
            }

            @Override
            public void onAuctionCompleted(List bids) {
                // No bids is a valid outcome: the callback gets an empty result rather than a
                // failure.
                if(bids.size() == 0) {
                    Logger.logWarningMessage("Bid result list is empty");
                    AuctionResult emptyResult = new AuctionResult(request.settings.getAdType(), new ArrayList(0));
                    callback.onAuctionResult(emptyResult);
                    return;
                }

                List<AuctionClient.Bid> resultList = new ArrayList<>();
                Iterator<com.melravo.sdk.bidding.gen.Bid> iterator = bids.iterator();

                while(iterator.hasNext()) {
                    com.melravo.sdk.bidding.gen.Bid bid = iterator.next();
                    Bidder bidderInfo = findBidder(bid.getBidderName());
                    if (bidderInfo == null) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "null bidderInfo for: " + bid.getBidderName() + " aborting auction result");
                        // One bid from an unknown bidder drops the whole result, and the callback
                        // is told that the auction failed.
                        callback.onAuctionFailed(request.settings.getAdType(), "null bidderInfo for: " + bid.getBidderName());
                        return;
                    }
                    
                    // A bid with no price is reported and skipped while the other bids still make
                    // up the result; unlike an unknown bidder, it does not fail the auction.
                    Double price = bid.getPrice();
                    if (price != null) {
                        resultList.add(new AuctionClient.Bid(bidderInfo, price, bid.getPayload()));
                    } else {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "null price for: " + bid.getBidderName() + " skipping bid");
                    }
                }

                AuctionResult auctionResult = new AuctionResult(request.settings.getAdType(), resultList);
                callback.onAuctionResult(auctionResult);
            }

        };

        // The request goes along with the URL and the listener, and the listener answers the
        // callback when the remote auction completes.
        auction.startRemoteAuction(request.auctionUrl, auctionListener, request);

    }

    @Override
    public void setAvailability(boolean isWinner, double price) {
        // Tells the auction whether its bid won and at what price.
        auction.notifyAuctionWinner(isWinner, price);
    }

    private AuctionBidder createBidder(Bidder bidderInfo) {
        AuctionBidder bidder = null;
        AdUnitInfo adUnitInfo = bidderInfo.getAdUnitInfo();
        // The try covers both fetching the token and constructing the bidder, so any Throwable
        // from either only drops this bidder.
        try {
            String bidderToken = bidderInfo.getBidderToken();

            if (TextUtils.isEmpty(bidderToken)) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Couldn't obtain bidder token for: " + adUnitInfo);
                return null;
            }

            switch (adUnitInfo.network) {
                case ADMOB:
                    bidder = new AdmobBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.active);
                    break;
                case ADCOLONY:
                    bidder = new AdcolonyBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.active);
                    break;
                case FAN:
                    bidder = new FacebookBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.active);
                    break;
                case IRONSOURCE:
                    // IronSource and Unity take ids derived from the unit id, while the other
                    // networks use the unit id as it is.
                    bidder = new IronSourceBidder(adUnitInfo.appId, IronSourceHelper.toInstanceId(adUnitInfo.unitId), bidderToken, bidderInfo.active);
                    break;
                case VUNGLE:
                    bidder = new VungleBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.active);
                    break;
                case UNITY:
                    bidder = new UnityBidder(adUnitInfo.appId, UnityPlacementResolver.toPlacementId(adUnitInfo.unitId), bidderToken, bidderInfo.active);
                    break;
                default:
                    Logger.logError("Unknown bidder: " + adUnitInfo.network);
                    break;
            }
        } catch (Throwable throwable) {
            Logger.logError("Failed to construct in-house bidder!", throwable);
            return null;
        }

        // Custom properties are attached only to a bidder that was created; a null map from
        // buildCustomProperties is passed on as it is.
        if(bidder != null)
            bidder.setCustomProperties(buildCustomProperties(adUnitInfo));

        return bidder;
    }

    /**
     * Returns only the targeting parameters that the ad unit names in its custom properties, with
     * every value as a string. For properties ["age", "country"] and parameters {age=30, gender=m}
     * the result is {age="30"}. It is null when the unit names no properties or none of its names
     * are present.
     */
    private Map buildCustomProperties(AdUnitInfo adUnitInfo) {
        List<String> properties = adUnitInfo.customProperties;

        if(properties == null || properties.size() == 0) {
            return null;
        }

        Map<String,?> allParams = TargetingParams.buildParams(request.appContext);
        Map<String,String> filteredParams = new HashMap<>();
        Set<? extends Map.Entry<String,?>> set = allParams.entrySet();

        for(Map.Entry<String,?> entry : set) {
            // String.valueOf turns every value into a string, a null value included.
            filteredParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        Map<String,String> extraParams = new HashMap<>();

        for(String property: properties) {
            if (filteredParams.containsKey(property)) {
                extraParams.put(property, filteredParams.get(property));
            }
        }

        // No match returns null, the same as an ad unit with no custom properties.
        return extraParams.isEmpty() ? null : extraParams;
    }

    @Override
    public void cancel() {
    }
}
