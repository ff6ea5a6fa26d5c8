package adserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Pam ad server: a small HTTP server on loopback (free port) that serves the
 * mediation instructions file ({@code POST /mi}, with ETag, Cache-Control max-age and 304 on a
 * matching If-None-Match), takes gzipped event batches ({@code POST /events}, answers
 * {"result":"OK"}), answers the reward callback ({@code POST /reward}, answers PAM-OK) and the
 * in-house auction ({@code POST /auction}, one bid per requested bidder; {@code POST /notifyWinner}).
 * The instructions' eventsUrl and auctionUrl are set to this server's address. Every request is
 * kept so a test can see what the SDK sent, and each prints one line saying what it carried.
 */
public class AdServer {

    /**
     * The instructions file served by default, relative to the working directory.
     */
    public static final String DEFAULT_INSTRUCTIONS = "stubs/adserver/mediation-instructions.json";

    /**
     * Seconds a client may keep the instructions (Cache-Control max-age).
     */
    public static final int MAX_AGE_SECONDS = 3600;

    /**
     * One request as received: query, headers and body (gunzipped when gzipped).
     */
    public static class Request {
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String query, Map<String, List<String>> headers, String body) {
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /**
         * First value of a header, or null.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private volatile String instructions;
    private volatile String etag;
    private final List<Request> miRequests = new CopyOnWriteArrayList<>();
    private final List<Request> eventRequests = new CopyOnWriteArrayList<>();
    private final List<Request> rewardRequests = new CopyOnWriteArrayList<>();
    private final AuctionEndpoint auctionEndpoint = new AuctionEndpoint();

    private AdServer(String instructionsJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        setInstructions(instructionsJson);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts a server with the default instructions file.
     */
    public static AdServer start() throws IOException {
        return start(DEFAULT_INSTRUCTIONS);
    }

    /**
     * Starts a server with the instructions file at the given path.
     */
    public static AdServer start(String instructionsPath) throws IOException {
        return new AdServer(new String(Files.readAllBytes(Paths.get(instructionsPath)), StandardCharsets.UTF_8));
    }

    /**
     * The server's base URL, e.g. http://127.0.0.1:40123 (no trailing slash): the SDK's server
     * setting.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stops the server.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * Replaces the served instructions (JSON); eventsUrl and auctionUrl are set to this server and
     * the ETag changes with the content.
     */
    public void setInstructions(String instructionsJson) {
        JsonObject mi = JsonParser.parseString(instructionsJson).getAsJsonObject();
        mi.addProperty("eventsUrl", baseUrl + "/events");
        mi.addProperty("auctionUrl", baseUrl);
        instructions = mi.toString();
        etag = "\"" + sha1(instructions) + "\"";
    }

    /**
     * Every POST /mi received, in order.
     */
    public List<Request> getMiRequests() {
        return new ArrayList<>(miRequests);
    }

    /**
     * Number of POST /mi received.
     */
    public int getMiRequestCount() {
        return miRequests.size();
    }

    /**
     * Every event batch received (the gunzipped JSON array text), in order.
     */
    public List<String> getEventBatches() {
        List<String> batches = new ArrayList<>();
        for (Request r : eventRequests) {
            batches.add(r.body);
        }
        return batches;
    }

    /**
     * The names ("en") of all events received, in order.
     */
    public List<String> getEventNames() {
        List<String> names = new ArrayList<>();
        for (Request r : eventRequests) {
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                JsonElement en = e.getAsJsonObject().get("en");
                names.add(en != null ? en.getAsString() : null);
            }
        }
        return names;
    }

    /**
     * Every reward callback body received (form-encoded), in order.
     */
    public List<String> getRewardCallbacks() {
        List<String> bodies = new ArrayList<>();
        for (Request r : rewardRequests) {
            bodies.add(r.body);
        }
        return bodies;
    }

    /**
     * The in-house auction endpoints, e.g. to set the auction response.
     */
    public AuctionEndpoint getAuctionEndpoint() {
        return auctionEndpoint;
    }

    /**
     * Every auction request body received, in order.
     */
    public List<String> getAuctionRequests() {
        return auctionEndpoint.getAuctionRequests();
    }

    /**
     * Every winner notice body received, in order.
     */
    public List<String> getWinnerNotices() {
        return auctionEndpoint.getWinnerNotices();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), readBody(exchange));
            switch (path) {
                case "/mi":
                    miRequests.add(request);
                    String current = etag;
                    boolean unchanged = current.equals(request.header("If-None-Match"));
                    System.out.println("  ad server: instructions request " + miRequests.size() + ", answered "
                            + (unchanged ? 304 : 200) + (request.header("If-None-Match") != null ? " to If-None-Match" : "")
                            + ", user id \"" + param(request.query, "u") + "\", consent " + param(request.query, "pc")
                            + ", CMP payload " + cmpPayload(request.body));
                    if (unchanged) {
                        exchange.getResponseHeaders().add("ETag", current);
                        exchange.getResponseHeaders().add("Cache-Control", "max-age=" + MAX_AGE_SECONDS);
                        exchange.sendResponseHeaders(304, -1);
                    } else {
                        exchange.getResponseHeaders().add("ETag", current);
                        exchange.getResponseHeaders().add("Cache-Control", "max-age=" + MAX_AGE_SECONDS);
                        reply(exchange, 200, "application/json", instructions);
                    }
                    break;
                case "/events":
                    eventRequests.add(request);
                    System.out.println("  ad server: event batch " + eventRequests.size()
                            + ("gzip".equalsIgnoreCase(request.header("Content-Encoding")) ? " (gzipped): " : ": ") + eventSummary(request.body));
                    reply(exchange, 200, "application/json", "{\"result\":\"OK\"}");
                    break;
                case "/reward":
                    rewardRequests.add(request);
                    System.out.println("  ad server: reward callback, network " + param(request.body, "nt") + ", reward \""
                            + param(request.body, "rn") + "\" " + param(request.body, "ra") + ", placement \""
                            + param(request.body, "pn") + "\"");
                    reply(exchange, 200, "text/plain", "PAM-OK");
                    break;
                case "/auction":
                    reply(exchange, 200, "application/json", auctionEndpoint.auction(request.body));
                    break;
                case "/notifyWinner":
                    reply(exchange, 200, "application/json", auctionEndpoint.notifyWinner(request.body));
                    break;
                default:
                    reply(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A form-encoded parameter's decoded value, or null.
     */
    private static String param(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    /**
     * The cmpPayload of an instructions request body, or the body itself when it is no JSON object.
     */
    private static String cmpPayload(String body) {
        try {
            return String.valueOf(JsonParser.parseString(body).getAsJsonObject().get("cmpPayload"));
        } catch (RuntimeException e) {
            return body;
        }
    }

    /**
     * The names of an event batch's events, in order, each with its reason ("re") when it has one,
     * or the body itself when it holds no event list.
     */
    private static String eventSummary(String body) {
        try {
            StringBuilder names = new StringBuilder();
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject event = e.getAsJsonObject();
                names.append(names.length() > 0 ? ", " : "").append(event.has("en") ? event.get("en").getAsString() : null);
                if (event.has("re") && !event.get("re").getAsString().isEmpty()) {
                    names.append(" (").append(event.get("re").getAsString()).append(')');
                }
            }
            return names.toString();
        } catch (RuntimeException e) {
            return body;
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        return new String(raw, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
