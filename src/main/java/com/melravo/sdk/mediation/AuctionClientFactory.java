/*
 * Picks an AuctionClient implementation and starts it. A mock is used only when the debug flags
 * and mockMode are both set. Otherwise IN_HOUSE selects the in-house mediator and every other
 * client type selects the Facebook one. createClient calls startAuction before returning, so
 * anything the caller sets on the client afterwards applies to an auction already under way.
 */
package com.melravo.sdk.mediation;

import app.util.DebugFlags;

abstract class AuctionClientFactory {
    private static boolean mockMode = false;

    private static AuctionClient selectClient(Auction.AuctionContext context) {
        if (DebugFlags.enabled && mockMode) {
            return new MockAuctionClient();
        } else {
            if (context.clientType == AuctionClientType.IN_HOUSE) {
                return new InHouseBiddingMediator();
            } else {
                return new FacebookBiddingMediator();
            }
        }
    }

    public static AuctionClient createClient(Auction.AuctionContext context) {
        AuctionClient client = selectClient(context);
        client.startAuction(context);
        return client;
    }
}
