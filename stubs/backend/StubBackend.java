/*
 * Stand-in for the shop backend, which can't be had here: a small HTTP server on loopback (the
 * JDK's com.sun.net.httpserver) that answers the app's model calls from the seed data in
 * stubs/seed.json, in the backend's envelope: POST form parameters, the Authorization and Token
 * headers, {"status":1,"data":...} or {"status":0,"code":"...","message":"..."} with the app's
 * error codes (AppConfig). It also serves the placeholder images and the ebook PDF of stubs/files,
 * a thumbnail for any video id, and a YouTube-style playlistItems GET. Base URL and header values
 * are read from the app's src/main/res/values/settings.xml. Tests start it in their JVM (start(0),
 * stop()); main() starts it on the settings' port. Run from the project root.
 */
package backend;

import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubBackend {

    /** One backend call: computes the reply's data from the request and the state. */
    interface Endpoint {
        Object answer(Call call) throws Failure, JSONException;
    }

    /** A refused call, answered with the error envelope. */
    static final class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final AppConfig CODES = new AppConfig();
    static final Path DIR = Paths.get("stubs");
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    /** Calls that carry the member's token in the Token header instead of the app's. */
    private static final Set<String> MEMBER_CALLS = new HashSet<>();

    private static HttpServer server;
    private static String baseUrl;
    private static Map<String, String> settings;
    /** The seed, and the state the calls change. */
    static JSONObject data;

    static {
        StartEndpoints.register(ENDPOINTS);
        ENDPOINTS.put("categoryByUUID", c -> c.find("categories", c.param("category")));
        ENDPOINTS.put("categoryByIDs", c -> c.findAll("categories", c.ids()));
        ENDPOINTS.put("getNotificationHistory", c -> c.page(data.getJSONArray("notifications")));
        ENDPOINTS.put("getAdditionalPaymentMethod", c -> data.getJSONArray("payment_methods"));
        ENDPOINTS.put("productGroup", c -> {
            JSONObject category = c.find("categories", c.param("category"));
            JSONArray groups = new JSONArray();
            for (JSONObject group : each(data.getJSONArray("product_groups"))) {
                if (group.getInt("category") == category.getInt("id")) groups.put(groupInfo(group));
            }
            return c.page(groups);
        });
        ENDPOINTS.put("productGroupByID", c -> {
            JSONObject group = c.find("product_groups", c.param("product_group"));
            JSONArray items = new JSONArray();
            for (JSONObject item : each(group.getJSONArray("items"))) {
                items.put(new JSONObject(item.toString()).put("category", group.getInt("category")));
            }
            return new JSONObject().put("info", groupInfo(group)).put("items", items);
        });
        ENDPOINTS.put("videoCategoryByUUID", c -> c.find("video_categories", c.param("category")));
        ENDPOINTS.put("videoCategoryByIDs", c -> c.findAll("video_categories", c.ids()));
        ENDPOINTS.put("getVideo", c -> {
            String category = c.param("category");
            String uuid = "0".equals(category) ? null : c.find("video_categories", category).getString("uuid");
            JSONArray videos = new JSONArray();
            for (JSONObject video : each(data.getJSONArray("videos"))) {
                if (uuid == null || uuid.equals(video.getString("category"))) videos.put(video);
            }
            if (videos.length() == 0) throw new Failure(CODES.noDataCode, "No videos");
            return videos;
        });
        LocationEndpoints.register(ENDPOINTS);
        CatalogEndpoints.register(ENDPOINTS, MEMBER_CALLS);
        CheckoutEndpoints.register(ENDPOINTS, MEMBER_CALLS);
        member("getPointHistoryRedemptionInfo", c -> {
            JSONObject entry = c.find(c.member.getJSONArray("point_history"), "point history", c.param("uuid"));
            if (entry.getInt("ref_item") == 0) throw new Failure(CODES.noDataCode, "Not a redemption");
            JSONObject item = c.find("point_items", String.valueOf(entry.getInt("ref_item")));
            return new JSONObject(item.toString()).put("redeem_code", "");
        });
        NotificationEndpoints.register(ENDPOINTS, MEMBER_CALLS);
        InformationEndpoints.register(ENDPOINTS);
    }

    private static void member(String name, Endpoint endpoint) {
        ENDPOINTS.put(name, endpoint);
        MEMBER_CALLS.add(name);
    }

    /** Starts on the port of the settings' base_url. */
    public static synchronized String start() throws IOException {
        return start(URI.create(readSettings().get("base_url")).getPort());
    }

    /** Starts on loopback at port (0: any free port) with fresh seed data; returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        settings = readSettings();
        String prefix = URI.create(settings.get("base_url")).getPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext(prefix + "/", exchange -> serve(exchange, exchange.getRequestURI().getPath().substring(prefix.length() + 1)));
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + prefix;
        data = loadSeed(baseUrl);
        server.start();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static String baseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub backend at " + start());
    }

    private static Map<String, String> readSettings() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").matcher(xml);
        while (m.find()) values.put(m.group(1), m.group(2));
        return values;
    }

    private static JSONObject loadSeed(String base) throws IOException {
        String text = new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8);
        // "@img:NAME" stands for an image object (ImageInfo's JSON) of the placeholder NAME.png
        text = text.replaceAll("\"@img:(\\w+)\"", "{\"url\":\"{base}/files/$1.png\",\"large_url\":\"{base}/files/$1.png\","
                + "\"medium_url\":\"{base}/files/$1.png\",\"thumbnail_url\":\"{base}/files/$1.png\"}");
        try {
            return new JSONObject(text.replace("{base}", base));
        } catch (JSONException e) {
            throw new IOException("stubs/seed.json: " + e.getMessage(), e);
        }
    }

    private static void serve(HttpExchange exchange, String name) throws IOException {
        try {
            if (name.startsWith("files/")) {
                serveFile(exchange, name.substring("files/".length()));
            } else if (name.matches("thumbnails/[\\w-]+\\.png")) {
                // a video's thumbnail, for any video id: the placeholder video.png
                serveFile(exchange, "video.png");
            } else if (name.equals("playlistItems")) {
                playlistItems(exchange, Call.form(exchange.getRequestURI().getRawQuery()));
            } else if (!ENDPOINTS.containsKey(name) || !"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 404, error(CODES.noDataCode, "No such call: " + exchange.getRequestMethod() + " " + name).toString());
            } else {
                reply(exchange, 200, answer(exchange, name).toString());
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            reply(exchange, 500, "{\"status\":0,\"code\":\"" + CODES.otherErrorCode + "\",\"message\":\"Server error\"}");
        }
    }

    /** The envelope of one backend call. */
    private static JSONObject answer(HttpExchange exchange, String name) throws IOException, JSONException {
        Endpoint endpoint = ENDPOINTS.get(name);
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(Call.form(body));
            if (!settings.get("api_authorization").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new Failure(CODES.sessionErrorCode, "Bad Authorization");
            }
            String token = exchange.getRequestHeaders().getFirst("Token");
            if (MEMBER_CALLS.contains(name)) {
                for (JSONObject member : each(data.getJSONArray("members"))) {
                    if (member.getString("token").equals(token)) call.member = member;
                }
                if (call.member == null) throw new Failure(CODES.sessionErrorCode, "Session timeout! Please re-login again");
            } else if (!settings.get("api_token").equals(token)) {
                throw new Failure(CODES.sessionErrorCode, "Bad Token");
            }
            synchronized (StubBackend.class) {
                return new JSONObject().put("status", 1).put("data", endpoint.answer(call));
            }
        } catch (Failure e) {
            return error(e.code, e.getMessage());
        }
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("status", 0).put("code", code).put("message", message);
    }

    /** A product group's row: its price range computed from its variants, without the variants. */
    static JSONObject groupInfo(JSONObject group) throws JSONException {
        JSONObject info = new JSONObject(group.toString());
        info.remove("items");
        double min = Double.MAX_VALUE, max = 0;
        for (JSONObject item : each(group.getJSONArray("items"))) {
            double price = Double.parseDouble(item.getString("price_promotion"));
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        return info.put("min_price_range", String.format("%.2f", min)).put("max_price_range", String.format("%.2f", max));
    }

    /** YouTube Data API style: {items:[{snippet}], nextPageToken}, pages of maxResults (5). */
    private static void playlistItems(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        JSONArray list = data.getJSONObject("playlists").optJSONArray(String.valueOf(query.get("playlistId")));
        if (!settings.get("youtube_api_key").equals(query.get("key"))) {
            reply(exchange, 400, youtubeError(400, "API key not valid. Please pass a valid API key."));
            return;
        }
        if (list == null) {
            reply(exchange, 404, youtubeError(404, "The playlist identified with the request's playlistId parameter cannot be found."));
            return;
        }
        // Unlike the YouTube Data API, which accepts maxResults only from 0 to 50 and rejects
        // other values, this stub takes any integer; with 0 it returns no items and, when the list
        // is not empty, a nextPageToken of "P0" again on every page.
        int size = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        // The YouTube API's page tokens are opaque strings copied from the previous reply, but
        // this stub's token is "P" followed by the index of the page's first row. For example,
        // with five rows a page, the second page's token is "P5". A token not of this form throws
        // here and is answered with the stub's 500 server error.
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken").substring(1)) : 0;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(from + size, list.length()); i++) {
            JSONArray row = list.getJSONArray(i);
            String thumb = baseUrl + "/files/" + (row.getString(1).equals("Private video") ? "grey" : "red") + ".png";
            JSONObject thumbnails = new JSONObject();
            // The YouTube API also lists standard and maxres thumbnails when the video has them,
            // each at its own size. This stub always gives only default, medium and high, all
            // three with the same placeholder URL.
            for (String tier : new String[]{"default", "medium", "high"}) thumbnails.put(tier, new JSONObject().put("url", thumb));
            items.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet", new JSONObject()
                    .put("publishedAt", row.getString(2)).put("title", row.getString(1)).put("description", "")
                    .put("position", i).put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", row.getString(0)))
                    .put("thumbnails", thumbnails)));
        }
        // The YouTube API's list response also carries etag and pageInfo, with totalResults and
        // resultsPerPage, which this stub leaves out.
        JSONObject page = new JSONObject().put("kind", "youtube#playlistItemListResponse").put("items", items);
        if (from + size < list.length()) page.put("nextPageToken", "P" + (from + size));
        reply(exchange, 200, page.toString());
    }

    private static String youtubeError(int code, String message) throws JSONException {
        // The YouTube API's error object also holds an errors list with a reason for each error,
        // and this stub gives only the code and the message.
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
    }

    private static void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = DIR.resolve("files").resolve(name);
        if (!name.matches("[\\w-]+\\.\\w+") || !Files.isRegularFile(file)) {
            reply(exchange, 404, "Not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        String type = body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Iterable<JSONObject> each(JSONArray array) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** One request's form parameters, with the lookups the endpoints share. */
    static final class Call {
        final Map<String, String> params;
        /** The signed-in member, for member calls. */
        JSONObject member;

        Call(Map<String, String> params) {
            this.params = params;
        }

        static Map<String, String> form(String encoded) {
            Map<String, String> params = new HashMap<>();
            if (encoded == null || encoded.isEmpty()) return params;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return params;
        }

        /** A required, non-empty parameter. */
        String param(String name) throws Failure {
            String value = params.get(name);
            if (value == null || value.isEmpty()) throw new Failure(CODES.alertErrorCode, "Missing parameter: " + name);
            return value;
        }

        /** ids[0], ids[1], ... */
        String[] ids() throws Failure {
            java.util.List<String> ids = new java.util.ArrayList<>();
            while (params.containsKey("ids[" + ids.size() + "]")) ids.add(params.get("ids[" + ids.size() + "]"));
            if (ids.isEmpty()) throw new Failure(CODES.alertErrorCode, "Missing parameter: ids");
            return ids.toArray(new String[0]);
        }

        /** The 0-based `page` of list, MyApplication.pageSize rows a page. */
        JSONArray page(JSONArray list) throws Failure, JSONException {
            int page;
            try {
                page = Integer.parseInt(param("page"));
            } catch (NumberFormatException e) {
                throw new Failure(CODES.alertErrorCode, "Bad page: " + params.get("page"));
            }
            if (page < 0) throw new Failure(CODES.alertErrorCode, "Bad page: " + page);
            JSONArray rows = new JSONArray();
            for (int i = page * MyApplication.pageSize; i < Math.min((page + 1) * MyApplication.pageSize, list.length()); i++) {
                rows.put(list.get(i));
            }
            return rows;
        }

        /** The row of the seed table whose uuid or id is key. */
        JSONObject find(String table, String key) throws Failure, JSONException {
            return find(data.getJSONArray(table), table, key);
        }

        JSONObject find(JSONArray rows, String what, String key) throws Failure, JSONException {
            for (JSONObject row : each(rows)) {
                if (key.equals(row.optString("uuid", null)) || key.equals(row.optString("id")) || key.equals(row.optString("key", null))
                        || key.equals(row.optString("code", null))) {
                    return row;
                }
            }
            throw new Failure(CODES.noDataCode, "No " + what.replace('_', ' ') + " " + key);
        }

        /** The rows of the known keys, in the order asked; none known is an error. */
        JSONArray findAll(String table, String[] keys) throws Failure, JSONException {
            JSONArray rows = new JSONArray();
            for (String key : keys) {
                try {
                    rows.put(find(table, key.trim()));
                } catch (Failure unknown) {
                    // skipped
                }
            }
            if (rows.length() == 0) throw new Failure(CODES.noDataCode, "No " + table.replace('_', ' '));
            return rows;
        }
    }
}
