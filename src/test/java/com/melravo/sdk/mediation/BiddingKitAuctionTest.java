/*
 * Runs the bidding-kit instructions through PamAuctionRun's init and two rewarded shows, then
 * checks which providers opened, and in what order.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The bidding-library auction through Pam and AdUnitsManager, with examples/auction-bidding-kit.json:
 * auction sources of FAN and IronSource ahead of the waterfall sources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BiddingKitAuctionTest extends PamAuctionRun {

    @Test
    public void winnerLoadsAndShows() throws Exception {
        init("examples/auction-bidding-kit.json");
        // The first show frees the waterfall slot that the FAN winner then loads into.
        show();
        show();
        // The first show opens the waterfall's Admob ad. The second opens the FAN auction winner,
        // which is recorded under the provider name Facebook.
        assertEquals(Arrays.asList("Admob", "Facebook"), opened);
    }
}
