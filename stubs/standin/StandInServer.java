// Stand-in for the SDK's server (the analytics API of app.api.ApiClient) and its Sentry crash-report
// server (the Sentry 1.x store endpoint), served on 127.0.0.1. Every answer comes from what the SDK
// sent and from this server's own state; tests and the example read back what it received.
package standin;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonEncodingException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    private static final Pattern CONFIG = Pattern.compile("/v1/apps/([^/]+)/config");
    private static final Pattern ATTRIBUTION = Pattern.compile("/v1/apps/([^/]+)/users/([^/]+)/attribution");
    private static final Pattern DEEPLINK = Pattern.compile("/v1/deeplinks/([^/]+)");
    private static final Pattern PARCELS = Pattern.compile("/v1/parcels/?");
    private static final Pattern SENTRY_STORE = Pattern.compile("/api/([^/]+)/store/?");

    /** One row of the tracker table; deeplink may be null. */
    private record Tracker(String source, String campaign, String adSet, String ad, String deeplink) {
    }

    private final JsonAdapter<Map<String, Object>> json = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));
    private final HttpServer server;

    // Server state, guarded by this.
    private Map<String, Object> config = new LinkedHashMap<>();
    private long clockOffsetMillis;
    private int failPosts;
    private int configRequests;
    private final List<String> attributionRequests = new ArrayList<>();
    private final List<Map<String, Object>> parcels = new ArrayList<>();
    private final List<Map<String, String>> parcelHeaders = new ArrayList<>();
    private final List<Map<String, String>> parcelQueries = new ArrayList<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final Map<String, String> userIds = new HashMap<>();        // androidId -> user id
    private final Map<String, String> userTokens = new HashMap<>();     // user id -> latest tracker token
    private final Map<String, Tracker> trackers = new HashMap<>();      // tracker token -> tracker
    private final List<Map<String, Object>> sentryReports = new ArrayList<>();
    private final List<String> sentryAuth = new ArrayList<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- settings for tests and the example ----

    public synchronized void setConfig(Map<String, Object> sdkConfig) {
        config = new LinkedHashMap<>(sdkConfig);
    }

    public synchronized void setClockOffsetMillis(long offset) {
        clockOffsetMillis = offset;
    }

    /** The next n parcel posts answer HTTP 500 and are not kept. */
    public synchronized void failNextPosts(int n) {
        failPosts = n;
    }

    public synchronized void addTracker(String token, String source, String campaign, String adSet, String ad,
                                        String deeplink) {
        trackers.put(token, new Tracker(source, campaign, adSet, ad, deeplink));
    }

    // ---- what the server received (copies) ----

    public synchronized List<Map<String, Object>> parcels() { return new ArrayList<>(parcels); }

    /** Per kept parcel: X-Application-Id and, when sent, Authorization. */
    public synchronized List<Map<String, String>> parcelHeaders() { return new ArrayList<>(parcelHeaders); }

    /** Per kept parcel: its query parameters (platform, version). */
    public synchronized List<Map<String, String>> parcelQueries() { return new ArrayList<>(parcelQueries); }

    /** The events of all kept parcels, in arrival order. */
    public synchronized List<Map<String, Object>> events() { return new ArrayList<>(events); }

    public synchronized int configRequests() { return configRequests; }

    /** The user ids attribution was asked for, in order. */
    public synchronized List<String> attributionRequests() { return new ArrayList<>(attributionRequests); }

    public synchronized List<Map<String, Object>> sentryReports() { return new ArrayList<>(sentryReports); }

    /** The X-Sentry-Auth header of each report, in the order of sentryReports(). */
    public synchronized List<String> sentryAuthHeaders() { return new ArrayList<>(sentryAuth); }

    /** The user id handed to a device, or null if it never posted. */
    public synchronized String userIdOf(String androidId) { return userIds.get(androidId); }

    /** Waits until at least count parcels are kept; false on timeout. */
    public synchronized boolean awaitParcels(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (parcels.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    // ---- handlers ----

    private long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Matcher m;
            synchronized (this) {
                if (method.equals("GET") && (m = CONFIG.matcher(path)).matches()) {
                    configRequests++;
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("timestamp", now());
                    reply.put("config", new LinkedHashMap<>(config));
                    reply(ex, 200, reply);
                } else if (method.equals("GET") && (m = ATTRIBUTION.matcher(path)).matches()) {
                    attribution(ex, m.group(2));
                } else if (method.equals("GET") && (m = DEEPLINK.matcher(path)).matches()) {
                    Tracker t = trackers.get(m.group(1));
                    if (t == null || t.deeplink() == null) {
                        reply(ex, 404, error("no deeplink for token " + m.group(1)));
                    } else {
                        ex.getResponseHeaders().set("Location", t.deeplink());
                        ex.sendResponseHeaders(302, -1);
                    }
                } else if (method.equals("POST") && PARCELS.matcher(path).matches()) {
                    parcel(ex);
                } else if (method.equals("POST") && SENTRY_STORE.matcher(path).matches()) {
                    sentry(ex);
                } else {
                    reply(ex, 404, error("no route for " + method + " " + path));
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 400, error(String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void attribution(HttpExchange ex, String userId) throws IOException {
        attributionRequests.add(userId);
        if (!userIds.containsValue(userId)) {
            reply(ex, 404, error("unknown user " + userId));
            return;
        }
        String token = userTokens.get(userId);
        Tracker t = token == null ? null : trackers.get(token);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (t == null) {
            reply.put("attributionStatus", "NOT_ATTRIBUTED_YET");
        } else {
            reply.put("acquisitionAd", t.ad());
            reply.put("acquisitionAdSet", t.adSet());
            reply.put("acquisitionCampaign", t.campaign());
            reply.put("acquisitionSource", t.source());
            reply.put("attributionStatus", "ATTRIBUTED");
            reply.put("trackerToken", token);
        }
        reply(ex, 200, reply);
    }

    @SuppressWarnings("unchecked")
    private void parcel(HttpExchange ex) throws IOException {
        Map<String, Object> body = readJson(ex);
        if (failPosts > 0) {
            failPosts--;
            reply(ex, 500, error("failure asked for by the test"));
            return;
        }
        Map<String, Object> meta = body.get("metaData") instanceof Map ? (Map<String, Object>) body.get("metaData") : Map.of();
        Object token = field(meta, "systemAttr", "trackerToken");
        List<Map<String, Object>> sent = new ArrayList<>();
        if (body.get("events") instanceof List<?> list) {
            for (Object e : list) sent.add((Map<String, Object>) e);
        }
        for (Map<String, Object> event : sent) {
            if ("metrixMessage".equals(event.get("type")) && "deepLinkReAttribution".equals(event.get("name"))) {
                Object t = field(event, "data", "metrix_token");
                if (t != null) token = t;
            }
        }
        Object androidId = field(meta, "device", "androidId");
        String device = androidId == null ? "unknown" : androidId.toString();
        String userId = userIds.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
        if (token != null && !token.toString().isEmpty()) userTokens.put(userId, token.toString());

        events.addAll(sent);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Application-Id", ex.getRequestHeaders().getFirst("X-Application-Id"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) headers.put("Authorization", auth);
        parcels.add(body);
        parcelHeaders.add(headers);
        parcelQueries.add(query(ex.getRequestURI().getRawQuery()));
        notifyAll();

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "ok");
        reply.put("description", sent.size() + " events received");
        reply.put("userId", userId);
        reply.put("timestamp", now());
        reply(ex, 200, reply);
    }

    /**
     * Keeps the X-Sentry-Auth header and ignores the project id in the path without checking
     * either, whereas a real Sentry server refuses reports whose key or project does not match.
     */
    private void sentry(HttpExchange ex) throws IOException {
        Map<String, Object> report = readJson(ex);
        Object id = report.get("event_id");
        if (id == null) {
            reply(ex, 400, error("report without event_id"));
            return;
        }
        sentryReports.add(report);
        sentryAuth.add(ex.getRequestHeaders().getFirst("X-Sentry-Auth"));
        reply(ex, 200, Map.of("id", id));
    }

    // ---- helpers ----

    /** map[outer][inner], or null when either level is missing. */
    @SuppressWarnings("unchecked")
    private static Object field(Map<String, Object> map, String outer, String inner) {
        Object o = map.get(outer);
        return o instanceof Map ? ((Map<String, Object>) o).get(inner) : null;
    }

    private Map<String, Object> readJson(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        Map<String, Object> body;
        try {
            body = json.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JsonEncodingException e) {
            throw new IllegalArgumentException("malformed JSON: " + e.getMessage());
        }
        if (body == null) throw new IllegalArgumentException("empty JSON body");
        return body;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Map<String, Object> error(String description) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("status", "error");
        e.put("description", description);
        return e;
    }

    private void reply(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = json.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
