/*
 * Assembles the AuctionRequest sent to the remote auction server from three sources: app-wide
 * values held by Pam, the per-auction AuctionSettings with its Android Context, and each bidder in
 * the Builder. The device, app and impression sections are filled from the Context and Build, and
 * the regulation flags come from the settings. Bidder payloads are collected into a map keyed by
 * bidder type. The finished request is logged in full at debug level before it is returned.
 */
package com.melravo.sdk.bidding.remote;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.util.AdvertisingIdHelper;
import app.util.Logger;

import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.AuctionRequest;
import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.dtos.Impression;
import com.melravo.sdk.bidding.dtos.Regulations;
import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.dtos.openrtb.Device;
import com.melravo.sdk.bidding.dtos.openrtb.Publisher;
import com.melravo.sdk.bidding.dtos.openrtb.User;
import com.melravo.sdk.bidding.utils.Utils;
import com.melravo.sdk.cmp.CmpPayloadParser;
import com.melravo.sdk.mediation.AuctionSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.HashMap;

public abstract class RemoteBidderPayloadBuilder {

    public static AuctionRequest getPayload(RemoteBidder.Builder bidderData, AuctionSettings auctionSettings) {

        AuctionRequest.AuctionRequestBuilder auctionRequestBuilder = AuctionRequest.builder()
                .octopusAppId(Pam.getAppId())
                .gameUserId(Pam.getExternalUserId())
                .id(bidderData.getAuctionId())
                .sdkVersion(auctionSettings.getSdkVersion())
                .isTestMode(auctionSettings.isTestMode())
                .auctionConfig(auctionSettings.getAuctionConfig())
                .tcfString(CmpPayloadParser.getInstance().getTcfString());

        // The Context must be non-null, because display metrics, locale, carrier, connection type,
        // app name and bundle are all read from it.
        Context context = auctionSettings.getContext();

        auctionRequestBuilder
                .regs(Regulations.builder()
                        .ccpa(auctionSettings.getCcpa())
                        .coppa(auctionSettings.getCoppa())
                        .gdpr(auctionSettings.getGdpr())
                        .limitedAdTracking(AdvertisingIdHelper.isLimitAdTracking())
                        .build());

        // The advertising id is withheld when privacy consent is restricted
        String advertisingId = Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED ? null : AdvertisingIdHelper.awaitAdvertisingId();
        // The same screen metrics feed both the device size and the impression size below.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        auctionRequestBuilder.device(
                Device.builder()
                        .ua(System.getProperty("http.agent"))
                        .lmt(AdvertisingIdHelper.isLimitAdTracking() ? 1 : 0 )
                        .devicetype(1)
                        .make(Build.MANUFACTURER)
                        .model(Build.MODEL)
                        .os("Android")
                        .osv(Build.VERSION.RELEASE)
                        .h(dm.heightPixels)
                        .w(dm.widthPixels)
                        .language(context.getResources().getConfiguration().locale.getLanguage())
                        .carrier(Utils.getCarrier(context))
                        .connectiontype(Utils.getConnectionType(context))
                        .ifa(advertisingId)
                        .build()
        );

        auctionRequestBuilder.app(
                App.builder()
                        .id(auctionSettings.getAppId())
                        .name(Utils.getApplicationName(context))
                        .bundle(Utils.getBundle(context))
                        .storeurl(auctionSettings.getStoreUrl())
                        .cat(auctionSettings.getCategories())
                        .publisher(
                                Publisher.builder()
                                        .id(auctionSettings.getPublisherId())
                                        .name(auctionSettings.getPublisherName())
                                        .build()
                        )
                        .build()
        );

        auctionRequestBuilder.impression(
                Impression.builder()
                        .adType(auctionSettings.getAdType())
                        .height(dm.heightPixels)
                        .width(dm.widthPixels)
                        .build()
        );

        // The user section is sent as a default-constructed object with no fields set here.
        auctionRequestBuilder.user(new User());

        // Keyed by bidder type, so when two bidders share a type only the later one's payload
        // remains.
        HashMap<BidderType, BidRequest> bidderSpecificData = new HashMap<BidderType, BidRequest>();
        // A single try wraps the whole loop: if any bidder throws, the bidders before it stay in
        // the map, the rest are dropped, and the request is still built.
        try {
            for (AuctionBidder bidder : bidderData.getBidders()) {
                // A null bidder is logged and skipped instead of ending the loop.
                if (bidder == null) {
                    Logger.logError("Cannot construct bidder_data for incompatible bidder: " + bidder);
                    continue;
                }
                BidRequest payload = bidder.getPayload();
                // Attaches the bidder's custom properties to its payload before storing it.
                payload.setCustomProperties(bidder.getCustomProperties());
                bidderSpecificData.put(bidder.getBidderType(), payload);
            }
        } catch (Throwable e) {
            Logger.logError("Creating Remote Payload failed", e);
        }

        auctionRequestBuilder.bidderSpecificData(bidderSpecificData);

        // The request is built even when bidderSpecificData ends up empty.
        AuctionRequest auctionRequest = auctionRequestBuilder.build();
        Logger.logDebug("Bid request for Remote: " + auctionRequest.toString());
        return auctionRequest;
    }
}
