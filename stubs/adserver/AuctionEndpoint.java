package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server's in-house auction endpoints, for {@link AdServer} to mount:
 * {@code POST {auctionUrl}/auction} answers with one bid per bidder named in the request's
 * bidderSpecificData, best first (1.0, 0.9, ... down to 0.1), each with an ad markup
 * ({@code sdKRenderingData.adm}) naming the bidder and the auction; {@code POST
 * {auctionUrl}/notifyWinner} is accepted with an empty JSON object. Both kinds of request are
 * kept so a test can see what the SDK sent.
 */
public class AuctionEndpoint {

    private final List<String> auctionRequests = new CopyOnWriteArrayList<>();
    private final List<String> winnerNotices = new CopyOnWriteArrayList<>();
    private volatile String auctionResponse;

    /**
     * Answers one auction request body (JSON) with the auction response body (JSON).
     */
    public String auction(String requestBody) {
        auctionRequests.add(requestBody);
        String fixed = auctionResponse;
        return fixed != null ? fixed : bidsFor(requestBody);
    }

    /**
     * Takes one winner notice body (JSON) and answers it.
     */
    public String notifyWinner(String requestBody) {
        winnerNotices.add(requestBody);
        return "{}";
    }

    /**
     * Makes every later auction answer with this body; null goes back to one bid per bidder.
     */
    public void setAuctionResponse(String responseJson) {
        auctionResponse = responseJson;
    }

    /**
     * Every auction request body received, in order.
     */
    public List<String> getAuctionRequests() {
        return new ArrayList<>(auctionRequests);
    }

    /**
     * Every winner notice body received, in order.
     */
    public List<String> getWinnerNotices() {
        return new ArrayList<>(winnerNotices);
    }

    private static String bidsFor(String requestBody) {
        JsonObject request = JsonParser.parseString(requestBody).getAsJsonObject();
        String auctionId = request.has("id") ? request.get("id").getAsString() : "";
        JsonObject bidders = request.has("bidderSpecificData") ? request.getAsJsonObject("bidderSpecificData") : new JsonObject();
        JsonArray bids = new JsonArray();
        double price = 1.0;
        for (Map.Entry<String, JsonElement> bidder : bidders.entrySet()) {
            JsonObject bid = new JsonObject();
            bid.addProperty("bidderType", bidder.getKey());
            bid.addProperty("price", price);
            bid.addProperty("currency", "USD");
            JsonElement unit = bidder.getValue().getAsJsonObject().get("adUnitId");
            if (unit != null) {
                bid.add("adUnitId", unit);
            }
            JsonObject rendering = new JsonObject();
            rendering.addProperty("adm", "adm-" + bidder.getKey() + "-" + auctionId);
            bid.add("sdKRenderingData", rendering);
            bids.add(bid);
            price = Math.max(0.1, Math.round((price - 0.1) * 10) / 10.0);
        }
        JsonObject response = new JsonObject();
        response.addProperty("auctionId", auctionId);
        response.addProperty("notificationData", "n-" + auctionId);
        response.add("auctionBids", bids);
        return response.toString();
    }
}
