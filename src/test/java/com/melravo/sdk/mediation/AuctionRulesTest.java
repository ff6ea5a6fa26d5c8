/*
 * Exercises AuctionManager and the auction clients directly against a local ad server, without
 * initializing the SDK. Each test starts its own server, an activity and an events sender that
 * drops everything. start builds a manager for the rewarded type with one Bidder per unit and
 * routes both results and failures into the answers queue. answer() drains that queue while idling
 * the main looper. Every manager within one test shares the same cool-down manager, so failures
 * counted in one auction affect the next. Tests then assert on the requests and winner notices
 * that the server recorded.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/**
 * The auction rules at AuctionManager level, against the ad-server stand-in (in-house) and the
 * bidding library's stand-in: winner choice, cool-down, and the failure paths that must end in a
 * callback so that the next auction can run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuctionRulesTest {
    /**
     * Every unit and manager here uses only this ad type.
     */
    private static final AdType RV = AdType.REWARDED_VIDEO;

    private final AdUnitInfo admob = unit(AdNetworkType.ADMOB);
    private final AdUnitInfo fan = unit(AdNetworkType.FAN);
    private final AdUnitInfo ironSource = unit(AdNetworkType.IRONSOURCE);
    /**
     * JUnit creates a new instance for each test, so cool-down state never carries over between
     * tests.
     */
    private final AuctionCoolDownManager coolDown = new AuctionCoolDownManager(new AuctionCoolDownManager.CoolDownConfig(2, 900, 2));
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    /**
     * Results are queued as the AuctionResult object and failures as the string failed, so a test
     * tells them apart by type or by equality with that string.
     */
    private final AuctionClient.AuctionCallback callback = new AuctionClient.AuctionCallback() {
        @Override
        public void onAuctionResult(AuctionClient.AuctionResult result) {
            answers.add(result);
        }

        @Override
        public void onAuctionFailed(AdType adType, String error) {
            answers.add("failed");
        }
    };
    private AdServer server;
    private Activity activity;

    private static AdUnitInfo unit(AdNetworkType network) {
        // Ids are built from the network name, for example ADMOB-app and ADMOB-unit, and every
        // unit is a rewarded auction unit.
        return new AdUnitInfo(network, network + "-app", network + "-unit", RV, AdUnitType.AUCTION, 0);
    }

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Started before any manager exists, so the fetch is already under way when the first
        // auction runs.
        app.util.AdvertisingIdHelper.startBackgroundFetch(activity);
        EventsSenderHolder.setEventsSender(new EventsSender() {
            public void send(Event event) { }
            public void setCustomValues(String a, String b, String c) { }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts an auction among the units, each with the given bidder token. */
    private AuctionManager start(AuctionClientType type, String url, String token, AdUnitInfo... units) {
        List<AuctionClient.Bidder> bidders = new ArrayList<>();
        for (AdUnitInfo u : units) {
            // Every bidder returns the same token. An empty token is how the failure test makes an
            // auction end in onAuctionFailed.
            bidders.add(new AuctionClient.Bidder(u, () -> token, false));
        }
        // No test calls runAuction before its first answer(), so the first auction is started by
        // the manager itself once it is built. cfg-1 is the config id that the in-house request
        // must carry.
        AuctionManager manager = new AuctionManager(activity, Collections.singletonMap(RV, bidders), url, type, "cfg-1", 5000, true, coolDown);
        manager.setResultListener(callback);
        return manager;
    }

    private Object answer() throws InterruptedException {
        // Runs up to 200 rounds of idling the main looper and then polling for 50 ms, about 10 s
        // in all. The first queued answer is returned, and any later ones stay queued for the next
        // call.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        // fail throws, so null is never actually returned.
        fail("no auction answer");
        return null;
    }

    private AuctionClient.Bid topBid() throws InterruptedException {
        // Casts directly, so a failed answer shows up as a ClassCastException rather than an
        // assertion message.
        return ((AuctionClient.AuctionResult) answer()).getTopBid();
    }

    @Test
    public void inHouseWinnerIsTheFirstBidAndItsNoticeReachesTheServer() throws Exception {
        // The winner must be the first listed bid, at 3.0, which maps to the fan unit, and that
        // bid's adm becomes the payload.
        server.getAuctionEndpoint().setAuctionResponse("{\"notificationData\":\"n-1\",\"auctionBids\":["
                + "{\"bidderType\":\"FACEBOOK\",\"price\":3.0,\"sdKRenderingData\":{\"adm\":\"adm-fb\"}},"
                + "{\"bidderType\":\"ADMOB\",\"price\":2.0,\"sdKRenderingData\":{\"adm\":\"adm-admob\"}}]}");
        AuctionManager manager = start(AuctionClientType.IN_HOUSE, server.getBaseUrl(), "tok", admob, fan);
        AuctionClient.Bid top = topBid();
        String request = server.getAuctionRequests().get(0);
        // The request must name both bidder types and carry the config id given to start.
        assertTrue(request, request.contains("\"ADMOB\"") && request.contains("\"FACEBOOK\"") && request.contains("cfg-1"));
        assertEquals(fan, top.getBidder().getAdUnitInfo());
        assertEquals(3.0, top.getPrice(), 0);
        assertEquals("adm-fb", manager.getBidPayload(RV));

        // After a winner is set and the placement is ready, the manager must hold a result for fan
        // and refuse the losing admob unit for this type.
        manager.setWinner(RV, fan);
        manager.setPlacementReady(RV, true);
        assertTrue(manager.hasResult(RV, fan));
        assertFalse(manager.isAllowed(RV, admob));
        manager.markLoaded(fan);
        // Reporting a load at 3.0 sends a winner notice to the server off the test thread, so the
        // loop polls up to 100 times at 50 ms intervals for it to appear.
        manager.notifyOutcome(RV, true, 3.0);
        for (int i = 0; i < 100 && server.getWinnerNotices().isEmpty(); i++) {
            Thread.sleep(50);
        }
        String notice = server.getWinnerNotices().get(0);
        assertTrue(notice, notice.contains("\"auctionWinnerWasLoaded\":true") && notice.contains("\"clearingPrice\":3.0")
                && notice.contains("\"notificationData\":\"n-1\""));

        // Showing the ad starts the next auction: one more answer is awaited, and the server must
        // then have seen exactly two requests.
        manager.onAdShown(RV);
        answer();
        assertEquals(2, server.getAuctionRequests().size());
    }

    @Test
    public void libraryWinnerIsTheHighestBidInUnits() throws Exception {
        // With this client type, both units' bids come back, and the top one is fan's at 2.0.
        // getBidPayload must return that top bid's payload.
        AuctionManager manager = start(AuctionClientType.FACEBOOK_BIDDING_KIT, server.getBaseUrl(), "tok", fan, ironSource);
        AuctionClient.AuctionResult result = (AuctionClient.AuctionResult) answer();
        assertEquals(2, result.getBids().size());
        assertEquals(fan, result.getTopBid().getBidder().getAdUnitInfo());
        assertEquals(2.0, result.getTopBid().getPrice(), 0);
        assertEquals(result.getTopBid().getPayload(), manager.getBidPayload(RV));
    }

    @Test
    public void mockClientAnswersWithTheFirstBidderAsWinner() throws Exception {
        MockAuctionClient client = new MockAuctionClient();
        // The context is handed over before the listener is set, yet an answer is still expected,
        // naming the first bidder, admob, as the winner.
        client.startAuction(new Auction.AuctionContext(activity, "", AuctionClientType.IN_HOUSE,
                Arrays.asList(new AuctionClient.Bidder(admob, () -> "tok", false), new AuctionClient.Bidder(fan, () -> "tok", false)),
                AuctionSettings.create(activity, 1, "cfg-1", RV).build(), coolDown));
        client.setResultListener(callback);
        assertEquals(admob, topBid().getBidder().getAdUnitInfo());
    }

    @Test
    public void unitThatKeepsFailingIsCooledDownAndLeftOutOfTheNextAuction() throws Exception {
        AuctionManager manager = start(AuctionClientType.IN_HOUSE, server.getBaseUrl(), "tok", admob, fan);
        // Whichever unit wins the first auction is failed twice. The first no-fill re-auctions
        // without a cool-down, and the second puts the unit into cool-down and re-auctions again.
        AdUnitInfo winner = topBid().getBidder().getAdUnitInfo();
        manager.markNoFill(winner);
        answer();
        assertFalse(coolDown.isCoolingDown(winner));
        manager.markNoFill(winner);
        assertTrue(coolDown.isCoolingDown(winner));
        answer();
        List<String> requests = server.getAuctionRequests();
        String last = requests.get(requests.size() - 1);
        // The three requests are the first auction plus one after each no-fill. The last request
        // must leave out the cooled-down unit's bidder type.
        assertEquals(3, requests.size());
        assertFalse(last, last.contains(winner == admob ? "\"ADMOB\"" : "\"FACEBOOK\""));
    }

    @Test
    public void noBidderOrAnUnrequestedBidderEndsInFailure() throws Exception {
        // With an empty token, both client types must fail and return to NOT_STARTED, so that a
        // later auction is not blocked.
        for (AuctionClientType type : Arrays.asList(AuctionClientType.IN_HOUSE, AuctionClientType.FACEBOOK_BIDDING_KIT)) {
            AuctionManager manager = start(type, server.getBaseUrl(), "", fan);
            assertEquals(type.name(), "failed", answer());
            assertEquals(Auction.State.NOT_STARTED, manager.getState(RV));
        }
        // The only bid comes from a bidder type that no requested unit has. That must count as a
        // failure, and the rerun must fail again rather than hang.
        server.getAuctionEndpoint().setAuctionResponse("{\"auctionBids\":[{\"bidderType\":\"VUNGLE\",\"price\":2.0,\"sdKRenderingData\":{\"adm\":\"x\"}}]}");
        AuctionManager manager = start(AuctionClientType.IN_HOUSE, server.getBaseUrl(), "tok", admob);
        assertEquals("failed", answer());
        assertEquals(Auction.State.NOT_STARTED, manager.getState(RV));
        manager.runAuction(RV, callback);
        assertEquals("failed", answer());
    }

    @Test
    public void noUrlOrIncompleteBidsEndInAnEmptyResult() throws Exception {
        // An empty URL yields a result with no bids rather than a failure, and the state returns
        // to NOT_STARTED.
        AuctionManager manager = start(AuctionClientType.IN_HOUSE, "", "tok", admob);
        assertTrue(((AuctionClient.AuctionResult) answer()).getBids().isEmpty());
        assertEquals(Auction.State.NOT_STARTED, manager.getState(RV));

        // One bid lacks bidderType and the other lacks rendering data, so both are dropped and the
        // result is empty.
        server.getAuctionEndpoint().setAuctionResponse("{\"auctionBids\":[{\"price\":2.0,\"sdKRenderingData\":{\"adm\":\"x\"}},"
                + "{\"bidderType\":\"ADMOB\",\"price\":1.0}]}");
        manager = start(AuctionClientType.IN_HOUSE, server.getBaseUrl(), "tok", admob);
        assertTrue(((AuctionClient.AuctionResult) answer()).getBids().isEmpty());
        assertEquals(Auction.State.NOT_STARTED, manager.getState(RV));
        manager.runAuction(RV, callback);
        answer();
        // The manager built with the empty URL sent nothing, so the two requests are this
        // manager's first auction and its rerun.
        assertEquals(2, server.getAuctionRequests().size());
    }
}
