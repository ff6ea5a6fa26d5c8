package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server's in-house auction endpoints, for {@link AdServer} to mount:
 * {@code POST {auctionUrl}/auction} answers with one bid per bidder named in the request's
 * bidderSpecificData, in the order of their names, best first (15.0, 14.0, ... down to 1.0: the
 * first bid beats the waterfall units of the instructions file), each with an ad markup
 * ({@code sdKRenderingData.adm}) naming the bidder and the auction; {@code POST
 * {auctionUrl}/notifyWinner} is accepted with an empty JSON object. Both kinds of request are
 * kept so a test can see what the SDK sent, and each prints one line saying what it carried.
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
        String response = fixed != null ? fixed : bidsFor(requestBody);
        System.out.println("  ad server: auction request " + auctionRequests.size() + ", bids: " + summary(response));
        return response;
    }

    /**
     * Takes one winner notice body (JSON) and answers it.
     */
    public String notifyWinner(String requestBody) {
        winnerNotices.add(requestBody);
        JsonObject notice = JsonParser.parseString(requestBody).getAsJsonObject();
        System.out.println("  ad server: winner notice, loaded " + notice.get("auctionWinnerWasLoaded")
                + ", clearing price " + notice.get("clearingPrice"));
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

    /**
     * The bids of an auction response as "bidderType price, ...", or the body itself when it holds
     * no bid list.
     */
    private static String summary(String response) {
        try {
            StringBuilder bids = new StringBuilder();
            for (JsonElement bid : JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("auctionBids")) {
                JsonObject b = bid.getAsJsonObject();
                bids.append(bids.length() > 0 ? ", " : "").append(b.get("bidderType")).append(' ').append(b.get("price"));
            }
            return bids.toString();
        } catch (RuntimeException e) {
            return response;
        }
    }

    private static String bidsFor(String requestBody) {
        JsonObject request = JsonParser.parseString(requestBody).getAsJsonObject();
        String auctionId = request.has("id") ? request.get("id").getAsString() : "";
        JsonObject bidders = request.has("bidderSpecificData") ? request.getAsJsonObject("bidderSpecificData") : new JsonObject();
        JsonArray bids = new JsonArray();
        double price = 15.0;
        for (Map.Entry<String, JsonElement> bidder : new TreeMap<>(bidders.asMap()).entrySet()) {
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
            price = Math.max(1.0, price - 1.0);
        }
        JsonObject response = new JsonObject();
        response.addProperty("auctionId", auctionId);
        response.addProperty("notificationData", "n-" + auctionId);
        response.add("auctionBids", bids);
        return response.toString();
    }
}
