// Stand-in for the app's backend (not reachable here): a local HTTP server on 127.0.0.1 (see README).
package com.cylerix.android.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (DataManager / ApiInterface), which cannot be reached here. It
 * serves, on 127.0.0.1 and a free port, only the endpoints the start-up and home screens call, and
 * works every answer out from the request: the "metadata" header (device id, user id, app version,
 * language) and the JSON body. No data files.
 *
 * Setting: start() puts the server's address into the system property keepsecure.server, which
 * DataManager.baseUrl reads when it is first loaded. Standalone: run main (optional port argument)
 * and pass the printed address to the app as -Dkeepsecure.server=ADDRESS.
 */
public class StubServer {
    public static final String PROPERTY = "keepsecure.server";

    /** Server-side version of the config libraries; a client holding it gets is_latest. */
    private static final long LIBRARY_VERSION = 1;

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** device id -> user id */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** user id -> last reported properties */
    private final Map<String, JsonObject> properties = new ConcurrentHashMap<>();
    /** newest app version code; clients below it are offered an update */
    private final int latestVersionCode;
    /** feedback bodies received at /app/feedback, oldest first */
    public final java.util.List<JsonObject> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StubServer(int port, int latestVersionCode) throws IOException {
        this.latestVersionCode = latestVersionCode;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free port and points the app at it through the keepsecure.server property. */
    public static StubServer start() throws IOException {
        return start(0, Integer.getInteger("keepsecure.latestVersion", 0));
    }

    public static StubServer start(int port, int latestVersionCode) throws IOException {
        StubServer stub = new StubServer(port, latestVersionCode);
        stub.server.start();
        System.setProperty(PROPERTY, stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stub = start(port, Integer.getInteger("keepsecure.latestVersion", 0));
        System.out.println("-D" + PROPERTY + "=" + stub.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/gcs/")) {
            storeUpload(exchange);
            return;
        }
        JsonObject meta = parse(exchange.getRequestHeaders().getFirst("metadata"));
        String raw = readBody(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        if (SPEED_TEST_FILE.equals(path)) {
            speedTestFile(exchange);
            return;
        }
        Object answer = "/statistics/events".equals(path) ? events(raw)
                : "/api/offline".equals(path) ? gameOffline(exchange) : answer(path, meta, parse(raw));
        byte[] out = (answer == null ? "" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        if (answer == null) {
            refused(exchange, 404);
        }
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** One line per request the stub does not answer, so a run shows it. */
    private static void refused(HttpExchange exchange, int status) {
        System.out.println("StubServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
    }

    /** Wi-Fi speed test file: 256 KB of bytes derived from their offsets. */
    private static final String SPEED_TEST_FILE = "/common/speedTestDownload.data";

    private static void speedTestFile(HttpExchange exchange) throws IOException {
        byte[] data = new byte[256 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private Object answer(String path, JsonObject meta, JsonObject body) {
        String deviceId = text(meta, "deviceId");
        String userId = text(meta, "userid");
        switch (path) {
            case "/user/snid": {
                if (deviceId.isEmpty()) {
                    return fail(1, "no device id");
                }
                String id = users.computeIfAbsent(deviceId, d -> String.valueOf(100001 + users.size()));
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("user_id", id);
                user.put("token", Integer.toHexString((id + deviceId).hashCode()));
                user.put("user_level", 0);
                user.put("expireTime", 0);
                return ok(user);
            }
            case "/user/checkLogin": {
                if (!users.containsValue(userId)) {
                    return fail(2, "unknown user");
                }
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("exist", false);
                detail.put("status", 0);
                Map<String, Object> level = new LinkedHashMap<>();
                level.put("user_level", 0);
                level.put("expire_time", 0);
                level.put("latest_subscription_detail", detail);
                return ok(level);
            }
            case "/user/updateProperties":
                properties.put(userId, body);
                return ok(null);
            case "/config": {
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("storage_space_notify_threshold", "200/3");
                config.put("cpu_temperture_alarm_threshold", "42");
                config.put("memory_alarm_threshold", "80");
                config.put("score_feedback_entry_switch", "1"); // the result pages' rate-me card is on
                return ok(config);
            }
            case "/config/adSwitch": {
                Map<String, Object> adSwitch = new LinkedHashMap<>();
                adSwitch.put("open", true);
                return ok(adSwitch);
            }
            case "/config/i18nText": {
                // no translations here: the app keeps its own texts when these are empty
                Map<String, Object> texts = new LinkedHashMap<>();
                texts.put("subscribe_freeusecontent1", "");
                texts.put("subscribe_freeusecontent2", "");
                return ok(texts);
            }
            case "/config/multiLanguage": {
                // one empty table for the language the request names
                Map<String, Object> table = new LinkedHashMap<>();
                table.put(text(meta, "lang").isEmpty() ? "en" : text(meta, "lang"), new LinkedHashMap<>());
                return table;
            }
            case "/app/update": {
                int version = meta != null && meta.has("appVersion") ? meta.get("appVersion").getAsInt() : 0;
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("is_lastest", version >= latestVersionCode);
                if (version < latestVersionCode) {
                    answer.put("version", String.valueOf(latestVersionCode));
                    answer.put("comment", "Version " + latestVersionCode + " is available (this phone has version " + version + ").");
                    answer.put("force_type", 1);
                    answer.put("update_type", 1);
                }
                return ok(answer);
            }
            case "/app/shareInfo": {
                // the invitation the server holds for the app (English only, as the app's texts), with the user's link
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("title", "Keep Secure");
                share.put("content", "Keep Secure cleans junk, speeds up and protects my phone. Get it free:");
                share.put("url", url() + "/share/" + userId);
                share.put("image", "");
                return ok(share);
            }
            case "/app/feedback": {
                // A feedback needs its text; the contact address is optional (the rate-me card sends none).
                if (text(body, "content").isEmpty()) {
                    return fail(1, "no content");
                }
                feedbacks.add(body);
                return ok(feedbacks.size());
            }
            case "/config/appWhitelist":
            case "/config/whitelist":
                return library(body, "white_list", new Object[0]);
            case "/config/appCache":
                return library(body, "library", appCacheLibrary());
            case "/config/adsGarbage":
                return library(body, "library", new LinkedHashMap<>());
            case "/config/upEventBlacklist": {
                // group "1": events dropped whole (the names in blockedEvents)
                Map<String, Object> group = new LinkedHashMap<>();
                for (String event : blockedEvents) {
                    group.put(event, new Object[0]);
                }
                Map<String, Object> blacklist = new LinkedHashMap<>();
                blacklist.put("1", group);
                return ok(library(body, "library", blacklist));
            }
            case "/subscription/getItems":
                return ok(plans());
            case "/order/create": {
                String item = text(body, "item_id");
                if (item.isEmpty() || !users.containsValue(userId)) {
                    return fail(1, item.isEmpty() ? "no item" : "unknown user");
                }
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("order_id", orders.incrementAndGet());
                return ok(order);
            }
            case "/order/verify":
                // Only Google Play can vouch for a receipt, and it is not reachable here: nothing is verified.
                return fail(3, "receipt not verified");
            case "/browser/navigations":
                return ok(navigations());
            case "/browser/getHotwords":
                return ok(hotwords());
            case "/browser/search": {
                String keyword = text(body, "keyword").trim();
                if (keyword.isEmpty()) {
                    return fail(1, "no keyword");
                }
                searches.merge(keyword, 1, Integer::sum);
                return ok(searches.get(keyword));
            }
            case "/file/token": {
                // cloud upload (UploadToGCS): a signed request gets a token and the target under /gcs/
                if (text(body, "file_key").isEmpty() || text(body, "name").isEmpty()) {
                    return fail(1, "no file");
                }
                String name = text(body, "name");
                String target = "uploads/" + text(body, "file_key") + name.substring(Math.max(0, name.lastIndexOf('.')));
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("token", Integer.toHexString((target + text(body, "apply_token")).hashCode()));
                token.put("expire", System.currentTimeMillis() + 3600_000L);
                token.put("exist", uploads.containsKey(target) ? 1 : 0);
                token.put("domain", url() + "/gcs");
                token.put("path", target);
                return ok(token);
            }
            case "/file/success": {
                // confirms stored uploads only
                com.google.gson.JsonArray content = body != null && body.has("content") ? body.getAsJsonArray("content") : new com.google.gson.JsonArray();
                for (JsonElement item : content) {
                    if (!uploads.containsKey(text(item.getAsJsonObject(), "path"))) {
                        return fail(4, "not uploaded");
                    }
                    confirmedUploads.add(text(item.getAsJsonObject(), "path"));
                }
                return content.size() == 0 ? fail(1, "no content") : ok(content.size());
            }
            case "/security/siteCheck": {
                // Site reputation: hosts on the stub's block list are dangerous (2), its known hosts safe (0), others unknown (1).
                String site = text(body, "site").trim();
                if (site.isEmpty()) {
                    return fail(1, "no site");
                }
                String host = java.net.URI.create(site.replace(" ", "%20")).getHost();
                host = host == null ? "" : host.toLowerCase(java.util.Locale.ROOT);
                Map<String, Object> check = new java.util.HashMap<>();
                check.put("threat_type", BLOCKED_SITES.contains(host) ? 2 : KNOWN_SITES.contains(host) ? 0 : 1);
                return ok(check);
            }
            case "/bid/custom/wrapper":
                return bids(body);
            case "/admediation/init": {
                // The ad mediation server is not rebuilt: the answer is its "ask again later"
                // code (10004), so the ad layer keeps its config (bundled, or the one it holds).
                Map<String, Object> later = new LinkedHashMap<>();
                later.put("code", 10004);
                later.put("msg", "later");
                return later;
            }
            case "/game/list":
                // package names of well-known games; the game booster adds the installed ones
                return ok(GAMES);
            case "/lock/secretAppList":
                // apps with private content that the app lock recommends locking
                return ok(SECRET_APPS);
            case "/app/run":
                // the device's run report: counted per user (or device before a user exists)
                return ok(runs.merge(userId.isEmpty() ? deviceId : userId, 1, Integer::sum));
            case "/security/wifiRecord":
                wifiRecords.computeIfAbsent(userId, u -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(body);
                return ok(wifiRecords.get(userId).size());
            case "/push/setToken": {
                // the FCM token of a known user, kept per user
                if (userId.isEmpty() || text(body, "token").isEmpty()) {
                    return fail(1, userId.isEmpty() ? "no user" : "no token");
                }
                pushTokens.put(userId, text(body, "token"));
                return ok(null);
            }
            case "/user/verifyCode": {
                // "mails" a six-digit code to the address: kept in verifyCodes, as the inbox the user reads
                String email = text(body, "email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(1, "bad email");
                }
                verifyCodes.put(email, String.format("%06d", new java.util.Random().nextInt(1_000_000)));
                return ok(null);
            }
            case "/user/verifyEmail": {
                String email = text(body, "email").trim();
                String code = verifyCodes.get(email);
                if (code == null || !code.equals(text(body, "verifycode"))) {
                    return fail(5, "wrong code");
                }
                verifyCodes.remove(email);
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** Cloud upload target: path under /gcs/ -> bytes PUT there with a bearer token. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Paths confirmed through /file/success. */
    public final java.util.List<String> confirmedUploads = new java.util.concurrent.CopyOnWriteArrayList<>();

    private void storeUpload(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
            data.write(buf, 0, n);
        }
        boolean put = "PUT".equals(exchange.getRequestMethod()) && auth != null && auth.startsWith("Bearer ");
        if (put) {
            uploads.put(exchange.getRequestURI().getPath().substring("/gcs/".length()), data.toByteArray());
        }
        exchange.sendResponseHeaders(put ? 200 : 401, -1);
        if (!put) {
            refused(exchange, 401);
        }
        exchange.close();
    }

    private static final java.util.Set<String> BLOCKED_SITES = new java.util.HashSet<>(java.util.Arrays.asList("malware.example", "phishing.example"));
    private static final java.util.Set<String> KNOWN_SITES = new java.util.HashSet<>(java.util.Arrays.asList("example.com", "www.example.com", "example.org", "wikipedia.org", "www.wikipedia.org"));

    /** Order ids handed out by /order/create, counting up. */
    private final java.util.concurrent.atomic.AtomicLong orders = new java.util.concurrent.atomic.AtomicLong(5000);

    /** Subscription plans: month (3), quarter (4), year (6, recommended, 7-day trial). */
    private static Object plans() {
        java.util.List<Object> plans = new java.util.ArrayList<>();
        int[][] rows = {{3, 0, 499, 0}, {4, 0, 1199, 20}, {6, 7, 2999, 50}};
        for (int[] row : rows) {
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("item_id", "vip_period_" + row[0]);
            plan.put("period", row[0]);
            plan.put("trial_days", row[1]);
            plan.put("trial", row[1] > 0);
            plan.put("recommend", row[0] == 6);
            Map<String, Object> price = new LinkedHashMap<>();
            price.put("discount_price", String.format(java.util.Locale.US, "$%d.%02d", row[2] / 100, row[2] % 100));
            int original = row[3] == 0 ? row[2] : row[2] * 100 / (100 - row[3]);
            price.put("original_price", String.format(java.util.Locale.US, "$%d.%02d", original / 100, original % 100));
            price.put("save", row[3] + "%");
            plan.put("country_price", price);
            plans.add(plan);
        }
        return plans;
    }

    private static final String[] GAMES = {"com.supercell.clashofclans", "com.king.candycrushsaga", "com.mojang.minecraftpe",
            "com.roblox.client", "com.tencent.ig", "com.kiloo.subwaysurf", "com.supercell.brawlstars", "com.dts.freefireth"};
    private static final String[] SECRET_APPS = {"com.whatsapp", "com.facebook.orca", "org.telegram.messenger",
            "com.instagram.android", "com.google.android.apps.photos", "com.snapchat.android", "com.android.mms"};
    /** user (or device) id -> run reports received at /app/run */
    public final Map<String, Integer> runs = new ConcurrentHashMap<>();
    /** user id -> Wi-Fi records received at /security/wifiRecord */
    public final Map<String, java.util.List<JsonObject>> wifiRecords = new ConcurrentHashMap<>();
    /** user id -> FCM token received at /push/setToken */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** e-mail address -> the verification code last sent to it (the user's inbox) */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();

    /** keyword -> times searched through /browser/search */
    private final Map<String, Integer> searches = new ConcurrentHashMap<>();

    /** Browser home tiles: one per site, icon served from the site's root. */
    private static Object navigations() {
        java.util.List<Object> tiles = new java.util.ArrayList<>();
        for (String site : new String[]{"wikipedia.org", "example.com", "example.org", "example.net"}) {
            Map<String, Object> tile = new LinkedHashMap<>();
            tile.put("name", site);
            tile.put("url", "https://www." + site);
            tile.put("icon", "https://www." + site + "/favicon.ico");
            tiles.add(tile);
        }
        return tiles;
    }

    /** Hot words: the keywords searched most often so far, most searched first (at most 10). */
    private Object hotwords() {
        java.util.List<Object> words = new java.util.ArrayList<>();
        searches.entrySet().stream()
                .sorted((x, y) -> y.getValue() - x.getValue())
                .limit(10)
                .forEach(e -> {
                    Map<String, Object> word = new LinkedHashMap<>();
                    word.put("keyword", e.getKey());
                    words.add(word);
                });
        return words;
    }

    /** Event names the statistics blacklist (/config/upEventBlacklist) names; empty unless set. */
    public final java.util.Set<String> blockedEvents = ConcurrentHashMap.newKeySet();
    /** Events received at /statistics/events, oldest first. */
    public final java.util.List<JsonObject> receivedEvents = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Cache-path library: package -> cache type -> paths (relative to external storage). */
    private static Object appCacheLibrary() {
        Map<String, Object> types = new LinkedHashMap<>();
        types.put("Image_Cache", new String[]{"/Android/data/com.example.chat/cache/images"});
        types.put("Video_Cache", new String[]{"/Android/data/com.example.chat/cache/videos"});
        Map<String, Object> library = new LinkedHashMap<>();
        library.put("com.example.chat", types);
        return library;
    }

    /**
     * Statistics upload: a JSON array of events (or one event object, as BaseEvent sends);
     * the answer counts the events received. A body that is not JSON gets code 1.
     */
    private Map<String, Object> events(String raw) {
        int received;
        try {
            JsonElement events = JsonParser.parseString(raw);
            received = events.isJsonArray() ? events.getAsJsonArray().size() : events.isJsonObject() ? 1 : 0;
            for (JsonElement event : events.isJsonArray() ? events.getAsJsonArray() : new com.google.gson.JsonArray()) {
                if (event.isJsonObject()) {
                    receivedEvents.add(event.getAsJsonObject());
                }
            }
        } catch (RuntimeException e) {
            return fail(1, "bad events");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("received", received);
        return answer;
    }

    /** Version answer for a library request {"version": n}: is_latest, or the server's (empty) library. */
    private Map<String, Object> library(JsonObject body, String key, Object empty) {
        long version = body != null && body.has("version") ? body.get("version").getAsLong() : -1;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("is_latest", version >= LIBRARY_VERSION);
        answer.put("version", Math.max(version, LIBRARY_VERSION));
        if (version < LIBRARY_VERSION) {
            answer.put(key, empty);
        }
        return answer;
    }

    /** Game center API (GameHeaderInterceptor): signed requests get the package URL of their app id. */
    private Object gameOffline(HttpExchange exchange) {
        String sign = exchange.getRequestHeaders().getFirst("sign");
        String appId = text(parse(exchange.getRequestHeaders().getFirst("base")), "app_id");
        if (sign == null || sign.isEmpty() || appId.isEmpty()) {
            return fail(401, "unsigned");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", url() + "/offline/" + appId + ".zip");
        return ok(data);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("success", true);
        answer.put("message", "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("success", false);
        answer.put("message", message);
        return answer;
    }

    private static String text(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject parse(String json) {
        try {
            return json == null || json.isEmpty() ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Server-side ad bids (the ad bidding service's stand-in): every slot asked for with a buyer id
     * gets one bid in USD, 1.0 CPM per 100,000 pixels of the slot (320x50 -> 0.16), whose payload
     * names the instance.
     */
    private static Map<String, Object> bids(JsonObject body) {
        java.util.List<Object> results = new java.util.ArrayList<>();
        JsonElement asked = body == null ? null : body.get("bids");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                JsonObject slot = e.getAsJsonObject();
                if (text(slot, "buyerUid").isEmpty()) {
                    continue;
                }
                long instance = slot.get("instanceId").getAsLong();
                Map<String, Object> bid = new LinkedHashMap<>();
                bid.put("price", Math.round(slot.get("width").getAsInt() * slot.get("height").getAsInt() / 1000.0) / 100.0);
                bid.put("payload", "stub-bid-" + instance);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("cur", "USD");
                data.put("bid", bid);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("instance_id", instance);
                result.put("status", 1);
                result.put("data", data);
                results.add(result);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("results", results);
        data.put("success", results.size());
        data.put("total", results.size());
        return ok(data);
    }
}
