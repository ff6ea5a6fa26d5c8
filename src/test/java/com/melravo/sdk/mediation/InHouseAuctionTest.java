/*
 * Drives the default instructions through PamAuctionRun and checks the in-house auction's traffic
 * to the server. The first auction request names both ADMOB and FACEBOOK, the winner notice
 * reports the winner as loaded, and a new auction starts only after the winner has been shown.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adserver.AdServer;

/**
 * The in-house auction through Pam and AdUnitsManager, with the default instructions: auction
 * sources of AdMob and FAN ahead of the waterfall sources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InHouseAuctionTest extends PamAuctionRun {

    @Test
    public void winnerLoadsShowsAndIsNotified() throws Exception {
        init(AdServer.DEFAULT_INSTRUCTIONS);
        String request = server.getAuctionRequests().get(0);
        assertTrue(request, request.contains("\"ADMOB\"") && request.contains("\"FACEBOOK\""));
        // The first show frees the waterfall slot that the winner then loads into.
        show();
        await(() -> !server.getWinnerNotices().isEmpty());
        assertTrue(server.getWinnerNotices().get(0).contains("\"auctionWinnerWasLoaded\":true"));
        // There is still a single request, so loading the winner into the freed slot does not
        // start another auction.
        assertEquals(1, server.getAuctionRequests().size());
        // The winner is shown, which starts the next auction.
        show();
        assertEquals(2, server.getAuctionRequests().size());
    }
}
