/*
 * Routes per-ad-type auction work from ad-unit callers to the Auction objects it owns, found
 * through an EnumMap in which a missing key means no auction. The reload, reset and show calls are
 * gated on the auction's state through holdsResult, and outcomes on RECEIVED_RESULT alone. So
 * events that arrive before a result, or after a reset, do nothing. Load results of auction units
 * go to the auction while it holds a result; otherwise they go straight to the shared cool-down
 * manager.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import app.util.ExceptionReporter;

import com.melravo.sdk.common.HandledExceptionKeys;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import privacy.PrivacyInfo;

/**
 * Owns one {@link Auction} per ad type, built from the instructions' auction sources, and passes
 * AdUnitsManager's load, show and outcome events on to it and to the cool-down. An ad type without
 * sources has no auction: its calls do nothing and its queries answer "no result".
 */
class AuctionManager {

    /**
     * Holds only the ad types whose auction was built; an absent key is the sole marker of no
     * auction, and every lookup below relies on it.
     */
    private final Map<AdType, Auction> auctions = new EnumMap<>(AdType.class);
    /**
     * Shared with every Auction through its AuctionContext; it is null only after the no-argument
     * constructor, which is why the mark methods check it.
     */
    private final AuctionCoolDownManager coolDown;

    /**
     * No auctions: used when the instructions have no auction section.
     */
    AuctionManager() {
        this.coolDown = null;
    }

    /**
     * Builds an auction for each ad type with at least one source. Every auction posts to
     * auctionUrl (in-house) or hands it to the bidding library. An ad type whose settings cannot be
     * built (an empty auctionConfig) gets no auction; this is reported.
     */
    AuctionManager(Activity activity, Map<AdType, List<AuctionClient.Bidder>> sources, String auctionUrl,
                   AuctionClientType clientType, String auctionConfig, long auctionTimeoutMs,
                   boolean isInTestMode, AuctionCoolDownManager coolDown) {
        this.coolDown = coolDown;
        // Only the application context is passed on, so the auctions never hold the Activity.
        Context appContext = activity.getApplicationContext();
        for (Map.Entry<AdType, List<AuctionClient.Bidder>> entry : sources.entrySet()) {
            AdType adType = entry.getKey();
            // A null or empty source list is skipped without adding an entry, so that ad type has
            // no auction.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            try {
                AuctionSettings.AuctionSettingsBuilder settings = AuctionSettings.create(appContext, Pam.getPamSdkVersion(), auctionConfig, adType)
                        .setIsTestMode(isInTestMode)
                        .setCoppa(PrivacyInfo.getInstance(appContext).isCoppa());
                // A timeout of 0 or below keeps the 10000 ms default of the settings.
                if (auctionTimeoutMs > 0) {
                    settings.setTimeoutMs(auctionTimeoutMs);
                }
                Auction.AuctionContext context = new Auction.AuctionContext(appContext, auctionUrl, clientType,
                        entry.getValue(), settings.build(), coolDown);
                auctions.put(adType, new Auction(context));
            } catch (IllegalArgumentException e) {
                // Because the catch is per ad type, a failed build for one type still leaves the
                // others' auctions in place, and the loop goes on.
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "No auction for " + adType, e);
            }
        }
    }

    /**
     * Starts every auction; each reports its result or failure to the listener.
     */
    public void setResultListener(AuctionClient.AuctionCallback listener) {
        // Covers only the auctions that were built; when there are none, the listener is stored
        // nowhere and never called.
        for (Auction auction : auctions.values()) {
            auction.runAuction(listener);
        }
    }

    /**
     * Starts the ad type's auction again unless one is already running or has a result.
     */
    public void runAuction(AdType adType, AuctionClient.AuctionCallback callback) {
        Auction auction = auctions.get(adType);
        // A missing auction makes this a no-op, so the callback is never called for that ad type.
        if (auction != null) {
            auction.runAuction(callback);
        }
    }

    /**
     * After a lost outcome: drops the ad type's result and starts a new auction.
     */
    public void reloadAuction(AdType adType) {
        Auction auction = auctions.get(adType);
        // Acts only while a result is held; before one arrives, or after a reset, a late loss
        // never calls complete on an auction that has no result.
        if (holdsResult(auction)) {
            auction.complete();
        }
    }

    /**
     * After the loaded winner expired: drops the ad type's result and starts a new auction.
     */
    public void resetAuction(AdType adType) {
        Auction auction = auctions.get(adType);
        if (holdsResult(auction)) {
            // resetAuction ends the round with close, while reloadAuction uses complete; both are
            // gated the same way.
            auction.close();
        }
    }

    /**
     * The ad type's auction ad was shown: the winner is reported as displayed and a new auction
     * starts.
     */
    public void onAdShown(AdType adType) {
        Auction auction = auctions.get(adType);
        // Also gated by holdsResult, so a show reported while no result is held is not passed on.
        if (holdsResult(auction)) {
            auction.notifyDisplayWinner();
        }
    }

    /**
     * NOT_STARTED for an ad type without an auction.
     */
    public Auction.State getState(AdType adType) {
        Auction auction = auctions.get(adType);
        return auction != null ? auction.getState() : Auction.State.NOT_STARTED;
    }

    /**
     * The winning bid's payload (ad markup) that the winner's load hands to its network; null
     * when the ad type has no result.
     */
    public String getBidPayload(AdType adType) {
        Auction auction = auctions.get(adType);
        // Unlike hasResult, this does not check which unit won; use hasResult to also match the
        // unit.
        return auction != null ? auction.getWinnerPayload() : null;
    }

    /**
     * Reports whether the auction unit won or lost in the ad type's result, at the given price.
     */
    public void notifyOutcome(AdType adType, boolean isWinner, double price) {
        Auction auction = auctions.get(adType);
        // Gated on RECEIVED_RESULT alone, which is narrower than holdsResult: once the state is
        // WIN_LOSE_REPORTED, any further outcomes are dropped here.
        if (auction != null && auction.getState() == Auction.State.RECEIVED_RESULT) {
            auction.notifyOutcome(isWinner, price);
        }
    }

    /**
     * Records the ad type's winning ad unit; null clears it.
     */
    public void setWinner(AdType adType, AdUnitInfo winner) {
        Auction auction = auctions.get(adType);
        if (auction != null) {
            auction.setWinner(winner);
        }
    }

    /**
     * True while the winner waits for its load; the load sets it back to false, so one bid is
     * loaded once.
     */
    public void setPlacementReady(AdType adType, boolean ready) {
        Auction auction = auctions.get(adType);
        if (auction != null) {
            auction.setWinnerConfirmed(ready);
        }
    }

    /**
     * True when the ad unit is the ad type's winner, ready to load its bid's payload.
     */
    public boolean hasResult(AdType adType, AdUnitInfo adUnitInfo) {
        Auction auction = auctions.get(adType);
        // Needs both a unit match and a non-null payload; a winner whose payload is null gives
        // false, as if no result were held.
        return auction != null && auction.isWinner(adUnitInfo) && auction.getWinnerPayload() != null;
    }

    /**
     * True when the ad unit is the winner of the ad type's auction, so its load, show and expiry go
     * through the auction.
     */
    public boolean isAllowed(AdType adType, AdUnitInfo adUnitInfo) {
        Auction auction = auctions.get(adType);
        // Uses matchesWinner rather than the isWinner that hasResult uses, and does not look at
        // the payload.
        return auction != null && auction.matchesWinner(adUnitInfo);
    }

    /**
     * The auction unit loaded: its failures are forgotten.
     */
    public void markLoaded(AdUnitInfo adUnitInfo) {
        Auction auction = auctions.get(adUnitInfo.adType);
        if (holdsResult(auction)) {
            auction.reportLoaded(adUnitInfo);
        } else if (coolDown != null) {
            coolDown.resetCoolDown(adUnitInfo);
        }
    }

    /**
     * The auction unit failed to load: the failure counts towards its cool-down, and the ad type's
     * auction runs again.
     */
    public void markNoFill(AdUnitInfo adUnitInfo) {
        Auction auction = auctions.get(adUnitInfo.adType);
        if (holdsResult(auction)) {
            auction.reportLoadFailure(adUnitInfo);
        } else if (coolDown != null) {
            coolDown.recordFailure(adUnitInfo);
        }
    }

    /**
     * True in the states where the auction holds a result, the only ones in which it may be
     * reported to and reset.
     */
    private static boolean holdsResult(Auction auction) {
        // Example: an auction in NOT_STARTED gives false, so reload, reset and show skip it, and
        // the mark methods fall back to the cool-down.
        return auction != null && (auction.getState() == Auction.State.RECEIVED_RESULT
                || auction.getState() == Auction.State.WIN_LOSE_REPORTED);
    }
}
