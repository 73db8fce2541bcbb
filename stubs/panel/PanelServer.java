// A small stand-in for the outside IPTV panel, written for this project: an HTTP server on
// 127.0.0.1 that answers the Player API ("Xtream Codes" player_api.php / xmltv.php) and the
// 1-Stream token API from a JSON data file (default: stubs/panel/panel-data.json), and the few
// TMDB calls the app makes (under /tmdb/).
package panel;

/*
 * Every answer is computed from the data file (see PanelData for its shape); nothing is canned.
 * Image values in the data that start with "/" are made absolute against baseUrl(), and
 * GET /img/<anything> answers a 1x1 PNG.
 *
 * ---- Player API (accounts with "type":"api"; GET or POST, parameters in query or form) ----
 * /player_api.php?username=U&password=P
 *   -> {"user_info":{"username","password","message":"","auth":1,"status","exp_date","is_trial",
 *       "active_cons","created_at","max_connections","allowed_output_formats":["m3u8","ts"]},
 *       "server_info":{"url":"127.0.0.1","port","https_port","server_protocol":"http","rtmp_port",
 *       "timezone":"UTC","timestamp_now":<long>,"time_now":"yyyy-MM-dd HH:mm:ss"}}
 *   wrong credentials (any request) -> {"user_info":{"auth":0}} (HTTP 200)
 *   account whose status is not "Active": login answers auth 1 with its status; actions answer [].
 * &action=get_live_categories|get_vod_categories|get_series_categories
 *   -> [{"category_id","category_name","parent_id":0}]
 * &action=get_live_streams[&category_id=X] -> [{"num","name","stream_type":"live","stream_id",
 *   "stream_icon","epg_channel_id","added","category_id","custom_sid","tv_archive","direct_source",
 *   "tv_archive_duration","is_adult"}]
 * &action=get_vod_streams[&category_id=X] -> [{"num","name","stream_type":"movie","stream_id",
 *   "stream_icon","rating","rating_5based","added","category_id","container_extension",
 *   "custom_sid","direct_source","is_adult"}]
 * &action=get_series[&category_id=X] -> [{"num","name","series_id","cover","plot","cast",
 *   "director","genre","releaseDate","last_modified","rating","rating_5based","backdrop_path",
 *   "youtube_trailer","episode_run_time","category_id"}]
 * &action=get_vod_info&vod_id=N -> {"info":{...},"movie_data":{...}}; unknown id -> []
 * &action=get_series_info&series_id=N -> {"seasons":[..],"info":{..},"episodes":{"1":[..],..}};
 *   unknown id -> {"seasons":[],"info":[],"episodes":[]}
 * &action=get_short_epg&stream_id=N[&limit=L] (current and coming programmes, default limit 4)
 * &action=get_simple_data_table&stream_id=N (all programmes of the channel, plus "now_playing")
 *   -> {"epg_listings":[{"id","epg_id","title":<base64>,"lang":"en","start":"yyyy-MM-dd HH:mm:ss",
 *       "end","description":<base64>,"channel_id","start_timestamp","stop_timestamp",
 *       "has_archive":0|1}]}
 * /xmltv.php?username=U&password=P -> XMLTV <tv> document; wrong credentials 401, not Active 403.
 *
 * ---- 1-Stream API (accounts with "type":"onestream"; JSON, camelCase) ----
 * POST /api/auth/token  form: username, password -> {"token":"<32 hex>"};
 *   wrong credentials -> 401 {"error":"invalid credentials"}
 * Every other /api/* call needs "Authorization: Bearer <token>" or ?token=<token>, else
 *   401 {"error":"invalid token"}; content calls of a not-Active account -> 403 {"error":"account <status>"}.
 * GET /api/account -> {"user_info":{"username","auth":1,"status","expireAt":"<unix>",
 *   "activeConnections":"0","createdAt":"yyyy-MM-dd'T'HH:mm:ss'Z'","maxConnections":"1"},
 *   "server_info":{"timeZone":"UTC"}}
 * GET /api/live/categories | /api/vod/categories | /api/series/categories
 *   -> {"categories":[{"id":"1","name":"News"}]}
 * GET /api/live/streams[?categoryId=X] -> {"streams":[{"id":"101","num":1,"name","icon",
 *   "epgChannelId","categoryId","tvArchive":0,"tvArchiveDuration":0}]}
 * GET /api/vod/streams[?categoryId=X] -> {"streams":[{"id":"201","num":1,"name","icon","rating",
 *   "added":"<unix>","categoryId","containerExtension","tmdbId","genre","duration":"01:42:00"}]}
 * GET /api/series[?categoryId=X] -> {"series":[{"id":"301","num":1,"name","cover","plot","cast",
 *   "director","genre","releaseDate","lastModified","rating","categoryId","youtubeTrailer",
 *   "backdrop":[..],"tmdbId"}]}
 * GET /api/vod/info?id=N -> {"info":{"name","durationSecs":<int>,"director","cast","releaseDate",
 *   "rating","plot","genre","backdropPath":[..],"youtubeTrailer","tmdbId","cover"}}; unknown 404
 * GET /api/series/info?id=N -> {"info":{series fields as in /api/series + "episodeRunTime"},
 *   "seasons":[{"seasonNumber":<int>,"name","cover","episodeCount":<int>}],
 *   "episodes":[[{"id","season":<int>,"episode_num":<int>,"title","container_extension",
 *   "info":{"duration_secs":<int>,"plot","movie_image"},"links":{"<ext>":"<url>"}}],..]}
 *   (one list of episodes per season, in the keys the series screens read; the link is
 *   <base>api/series/stream/<id>.<ext>, which the stand-in does not serve); unknown 404
 *   {"error":"not found"}
 * GET /api/epg[?channelId=C] -> {"programmes":[{"channelId","start":<unix>,"stop":<unix>,"title",
 *   "description"}]}
 * Category ids, stream ids and "rating" are strings; "num" and the <int> fields are numbers.
 *
 * ---- Speed-test servers (the app's speed test; the list's address is AppConst.SPEED_TEST_SERVER_LIST_URL) ----
 * GET /speedtest/servers -> <settings><client lat lon/><servers><server url lat lon name country cc
 *   sponsor id host/>..</servers></settings> (XML) from the data's "speedtest"; every server is this
 *   stand-in: url "http://127.0.0.1:<port>/speedtest/upload.php", host "127.0.0.1:<port>".
 * GET /speedtest/random<W>x<H>.jpg -> the download payload: W*H*2 random bytes.
 * POST /speedtest/upload.php -> the upload sink: reads the body, answers "size=<bytes read>".
 * Payload and sink move 64 KiB every 10 ms (about 50 Mbps), so a test takes measurable time.
 *
 * ---- Announcements panel (the profile page; its address comes from the app's AppSync setting,
 *      whose stand-in answers the system property "appsync.sbpPanelUrl": <this server>/sbp/) ----
 * POST /sbp/announcements, JSON body (or form): {"a":<api username>,"s":<api password>,
 *   "r":<random number>,"d":"yyyy-MM","sc":<key>,"action":"getAnnouncements","deviceid":<id>}
 *   The key is what the app computes: sc = md5(a + "*" + salt + "*" + r + "*" + d), lower-case hex,
 *   the salt being the data's "announcements"."salt" (the app's AppConst.SBP_PANEL_SALT); the
 *   stand-in recomputes it from the fields sent and its salt.
 *   -> {"status":true,"data":[{"title","message","create_date"}]} (the data's "items", maybe [])
 *   other action -> 400 "Unknown action" (text/plain)
 *   a/s not the data's api_username/api_password -> 401 "Access denied: wrong API credentials"
 *   wrong sc -> 403 "Access denied: wrong request key"
 * ---- TMDB (v3), under /tmdb/ (the app's TMDB base URL points there); the "tmdb" section ----
 * GET /tmdb/3/search/tv?query=Q -> {"page":1,"results":[{"id":<int>,"name","original_name"}],
 *   "total_results":<int>,"total_pages":1}: the shows whose name or original name holds Q
 *   (ignoring case); no match -> "results":[], "total_results":0.
 * GET /tmdb/3/tv/{id}/credits -> {"id":<int>,"cast":[{"name","character","order":<int>}],"crew":[]};
 *   unknown id -> 404 {"success":false,"status_code":34,"status_message":"The resource you
 *   requested could not be found."}
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static panel.PanelData.list;
import static panel.PanelData.map;
import static panel.PanelData.num;
import static panel.PanelData.str;

public final class PanelServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter SQL =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter XMLTV =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss '+0000'").withZone(ZoneOffset.UTC);
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final PanelData data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PanelServer(PanelData data, int port) throws IOException {
        this.data = data;
        // Bound to the loopback address only, so just this machine can reach it, unlike a real
        // panel, which runs on a network host.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PanelServer start(int port, File dataFile) throws IOException {
        return start(port, Files.readString(dataFile.toPath(), StandardCharsets.UTF_8));
    }

    public static PanelServer start(int port, String dataJson) throws IOException {
        return new PanelServer(PanelData.parse(dataJson), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/panel/panel-data.json");
        PanelServer server = start(port, file);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/speedtest/")) {
                speedTest(ex, path);
                return;
            }
            Map<String, String> q = params(ex);
            // Only these API paths are answered. The playback addresses a real panel serves (its
            // /live/, /movie/ and /series/ stream paths) fall through to the 404 JSON below, so
            // nothing can actually be played from here.
            if (path.equals("/player_api.php")) playerApi(ex, q);
            else if (path.equals("/xmltv.php")) xmltv(ex, q);
            else if (path.startsWith("/api/")) oneStream(ex, path, q);
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", PNG);
            else if (path.equals("/sbp/announcements") && "POST".equals(ex.getRequestMethod())) announcements(ex, q);
            else if (path.startsWith("/tmdb/")) tmdb(ex, path, q);
            else json(ex, 404, Map.of("error", "not found"));
        } catch (RuntimeException e) {
            json(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        }
        return q;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- speed test

    private static final Pattern RANDOM_IMAGE = Pattern.compile("/speedtest/random(\\d{1,4})x(\\d{1,4})\\.jpg");
    private static final int PACE_BYTES = 64 * 1024;

    private void speedTest(HttpExchange ex, String path) throws IOException {
        Matcher image = RANDOM_IMAGE.matcher(path);
        byte[] chunk = new byte[PACE_BYTES];
        if (path.equals("/speedtest/servers")) {
            String host = "127.0.0.1:" + port();
            Map<String, Object> client = map(data.speedTest, "client");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n")
                    .append(String.format("<client lat=\"%s\" lon=\"%s\"/>\n<servers>\n", str(client, "lat"), str(client, "lon")));
            for (Map<String, Object> s : list(data.speedTest, "servers")) {
                xml.append(String.format("<server url=\"http://%s/speedtest/upload.php\" lat=\"%s\" lon=\"%s\" name=\"%s\" "
                        + "country=\"%s\" cc=\"%s\" sponsor=\"%s\" id=\"%s\" host=\"%s\"/>\n", host, str(s, "lat"), str(s, "lon"),
                        str(s, "name"), str(s, "country"), str(s, "cc"), str(s, "sponsor"), str(s, "id"), host));
            }
            send(ex, 200, "application/xml; charset=utf-8", xml.append("</servers>\n</settings>\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (image.matches() && "GET".equals(ex.getRequestMethod())) {
            long left = 2L * Long.parseLong(image.group(1)) * Long.parseLong(image.group(2));
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, left);
            try (OutputStream os = ex.getResponseBody()) {
                while (left > 0) {
                    random.nextBytes(chunk);
                    int n = (int) Math.min(left, chunk.length);
                    os.write(chunk, 0, n);
                    left -= n;
                    pace();
                }
            }
        } else if (path.equals("/speedtest/upload.php") && "POST".equals(ex.getRequestMethod())) {
            long size = 0;
            for (int n; (n = ex.getRequestBody().readNBytes(chunk, 0, chunk.length)) > 0; pace()) size += n;
            send(ex, 200, "text/plain", ("size=" + size).getBytes(StandardCharsets.UTF_8));
        } else {
            json(ex, 404, Map.of("error", "not found"));
        }
    }

    private static void pace() throws IOException {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    // ---------------------------------------------------------------- announcements panel

    private void announcements(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            Map<String, Object> body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {}.getType());
            if (body != null) for (Map.Entry<String, Object> e : body.entrySet()) q.put(e.getKey(), str(body, e.getKey()));
        }
        Map<String, Object> a = data.announcements;
        String key = q.getOrDefault("a", "") + "*" + str(a, "salt") + "*" + q.getOrDefault("r", "") + "*" + q.getOrDefault("d", "");
        byte[] text;
        int code;
        if (!"getAnnouncements".equals(q.get("action"))) {
            code = 400;
            text = "Unknown action".getBytes(StandardCharsets.UTF_8);
        } else if (!str(a, "api_username").equals(q.get("a")) || !str(a, "api_password").equals(q.get("s"))) {
            code = 401;
            text = "Access denied: wrong API credentials".getBytes(StandardCharsets.UTF_8);
        } else if (!md5(key).equals(q.get("sc"))) {
            code = 403;
            text = "Access denied: wrong request key".getBytes(StandardCharsets.UTF_8);
        } else {
            json(ex, 200, obj("status", true, "data", list(a, "items")));
            return;
        }
        send(ex, code, "text/plain; charset=utf-8", text);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- Player API

    private void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> acc = data.account(q.get("username"), q.get("password"), "api");
        if (acc == null) {
            json(ex, 200, Map.of("user_info", Map.of("auth", 0)));
            return;
        }
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            json(ex, 200, login(acc));
            return;
        }
        if (!PanelData.active(acc)) {
            json(ex, 200, List.of());
            return;
        }
        PanelData.Content c = data.content(acc);
        String cat = q.get("category_id");
        Object out;
        switch (action) {
            case "get_live_categories": out = categories(c.liveCategories); break;
            case "get_vod_categories": out = categories(c.vodCategories); break;
            case "get_series_categories": out = categories(c.seriesCategories); break;
            case "get_live_streams": out = liveStreams(c, cat); break;
            case "get_vod_streams": out = vodStreams(c, cat); break;
            case "get_series": out = seriesList(c, cat); break;
            case "get_vod_info": out = vodInfo(c, q.get("vod_id")); break;
            case "get_series_info": out = seriesInfo(c, q.get("series_id")); break;
            case "get_short_epg": out = epgListings(c, q.get("stream_id"), true, q.get("limit")); break;
            case "get_simple_data_table": out = epgListings(c, q.get("stream_id"), false, null); break;
            default: out = List.of();
        }
        json(ex, 200, out);
    }

    private Map<String, Object> login(Map<String, Object> acc) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : new String[] {"username", "password"}) u.put(k, str(acc, k));
        u.put("message", "");
        u.put("auth", 1);
        u.put("status", str(acc, "status"));
        for (String k : new String[] {"exp_date", "is_trial", "active_cons", "created_at", "max_connections"}) {
            u.put(k, str(acc, k));
        }
        u.put("allowed_output_formats", List.of("m3u8", "ts"));
        long now = Instant.now().getEpochSecond();
        String port = String.valueOf(port());
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("url", "127.0.0.1");
        s.put("port", port);
        s.put("https_port", port);
        s.put("server_protocol", "http");
        s.put("rtmp_port", port);
        s.put("timezone", "UTC");
        s.put("timestamp_now", now);
        s.put("time_now", SQL.format(Instant.ofEpochSecond(now)));
        return obj("user_info", u, "server_info", s);
    }

    private static List<Object> categories(List<Map<String, Object>> cats) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cats) {
            out.add(obj("category_id", str(c, "category_id"), "category_name", str(c, "category_name"), "parent_id", 0));
        }
        return out;
    }

    private List<Object> liveStreams(PanelData.Content c, String cat) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : PanelData.inCategory(c.live, cat)) {
            out.add(obj("num", out.size() + 1, "name", str(s, "name"), "stream_type", "live",
                    "stream_id", num(s, "stream_id"), "stream_icon", img(str(s, "stream_icon")),
                    "epg_channel_id", str(s, "epg_channel_id"), "added", str(s, "added"),
                    "category_id", str(s, "category_id"), "custom_sid", "", "tv_archive", num(s, "tv_archive"),
                    "direct_source", "", "tv_archive_duration", num(s, "tv_archive_duration"), "is_adult", str(s, "is_adult")));
        }
        return out;
    }

    private List<Object> vodStreams(PanelData.Content c, String cat) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : PanelData.inCategory(c.vod, cat)) {
            out.add(obj("num", out.size() + 1, "name", str(s, "name"), "stream_type", "movie",
                    "stream_id", num(s, "stream_id"), "stream_icon", img(str(s, "stream_icon")),
                    "rating", str(s, "rating"), "rating_5based", fiveBased(str(s, "rating")),
                    "added", str(s, "added"), "category_id", str(s, "category_id"),
                    "container_extension", str(s, "container_extension"), "custom_sid", "", "direct_source", "",
                    "is_adult", str(s, "is_adult")));
        }
        return out;
    }

    private List<Object> seriesList(PanelData.Content c, String cat) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : PanelData.inCategory(c.series, cat)) {
            Map<String, Object> row = obj("num", out.size() + 1, "name", str(s, "name"), "series_id", num(s, "series_id"));
            row.putAll(seriesFields(s));
            out.add(row);
        }
        return out;
    }

    private Map<String, Object> seriesFields(Map<String, Object> s) {
        return obj("cover", img(str(s, "cover")), "plot", str(s, "plot"), "cast", str(s, "cast"),
                "director", str(s, "director"), "genre", str(s, "genre"), "releaseDate", str(s, "releaseDate"),
                "last_modified", str(s, "last_modified"), "rating", str(s, "rating"),
                "rating_5based", fiveBased(str(s, "rating")), "backdrop_path", imgs(list(s, "backdrop_path")),
                "youtube_trailer", str(s, "youtube_trailer"), "episode_run_time", str(s, "episode_run_time"),
                "category_id", str(s, "category_id"));
    }

    private Object vodInfo(PanelData.Content c, String id) {
        Map<String, Object> s = PanelData.byId(c.vod, "stream_id", id);
        if (s == null) return List.of();
        Map<String, Object> i = map(s, "info");
        long secs = num(i, "duration_secs");
        Map<String, Object> info = obj("name", str(s, "name"), "o_name", str(s, "name"),
                "movie_image", img(str(s, "stream_icon")), "backdrop_path", imgs(list(i, "backdrop_path")),
                "youtube_trailer", str(i, "youtube_trailer"), "director", str(i, "director"),
                "actors", str(i, "cast"), "cast", str(i, "cast"), "description", str(i, "plot"),
                "plot", str(i, "plot"), "age", str(i, "age"), "country", str(i, "country"),
                "genre", str(i, "genre"), "duration_secs", secs, "duration", hms(secs),
                "video", Map.of(), "audio", Map.of(), "bitrate", 0, "rating", str(s, "rating"),
                "releasedate", str(i, "releasedate"), "tmdb_id", str(s, "tmdb_id"));
        Map<String, Object> movie = obj("stream_id", num(s, "stream_id"), "name", str(s, "name"),
                "added", str(s, "added"), "category_id", str(s, "category_id"),
                "container_extension", str(s, "container_extension"), "custom_sid", "", "direct_source", "");
        return obj("info", info, "movie_data", movie);
    }

    private Object seriesInfo(PanelData.Content c, String id) {
        Map<String, Object> s = PanelData.byId(c.series, "series_id", id);
        if (s == null) return obj("seasons", List.of(), "info", List.of(), "episodes", List.of());
        List<Object> seasons = new ArrayList<>();
        Map<String, Object> episodes = new LinkedHashMap<>();
        for (Map<String, Object> season : list(s, "seasons")) {
            long n = num(season, "season_number");
            List<Map<String, Object>> eps = list(season, "episodes");
            String cover = img(str(season, "cover").isEmpty() ? str(s, "cover") : str(season, "cover"));
            seasons.add(obj("air_date", str(season, "air_date"), "episode_count", eps.size(),
                    "id", num(s, "series_id") * 100 + n, "name", seasonName(season), "overview", str(season, "overview"),
                    "season_number", n, "cover", cover, "cover_big", cover));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> e : eps) {
                Map<String, Object> ei = map(e, "info");
                long secs = num(ei, "duration_secs");
                list.add(obj("id", str(e, "id"), "episode_num", num(e, "episode_num"), "title", str(e, "title"),
                        "container_extension", str(e, "container_extension"),
                        "info", obj("duration_secs", secs, "duration", hms(secs), "plot", str(ei, "plot"),
                                "movie_image", img(str(ei, "movie_image")), "rating", str(s, "rating"),
                                "releasedate", str(season, "air_date")),
                        "custom_sid", "", "added", str(s, "last_modified"), "season", n, "direct_source", ""));
            }
            episodes.put(String.valueOf(n), list);
        }
        Map<String, Object> info = obj("name", str(s, "name"));
        info.putAll(seriesFields(s));
        return obj("seasons", seasons, "info", info, "episodes", episodes);
    }

    private Object epgListings(PanelData.Content c, String streamId, boolean shortEpg, String limitParam) {
        Map<String, Object> ch = PanelData.byId(c.live, "stream_id", streamId);
        List<Object> out = new ArrayList<>();
        if (ch == null) return obj("epg_listings", out);
        long now = Instant.now().getEpochSecond();
        int limit = limitParam != null && limitParam.matches("\\d+") ? Integer.parseInt(limitParam) : 4;
        long archiveFrom = now - num(ch, "tv_archive_duration") * 86400;
        for (PanelData.Programme p : data.programmes(c, str(ch, "epg_channel_id"))) {
            if (shortEpg && (p.stop <= now || out.size() >= limit)) continue;
            boolean archive = num(ch, "tv_archive") == 1 && p.stop <= now && p.start >= archiveFrom;
            Map<String, Object> row = obj("id", String.valueOf(p.id), "epg_id", String.valueOf(p.id),
                    "title", b64(p.title), "lang", "en", "start", SQL.format(Instant.ofEpochSecond(p.start)),
                    "end", SQL.format(Instant.ofEpochSecond(p.stop)), "description", b64(p.description),
                    "channel_id", p.channel, "start_timestamp", String.valueOf(p.start),
                    "stop_timestamp", String.valueOf(p.stop), "has_archive", archive ? 1 : 0);
            if (!shortEpg) row.put("now_playing", p.start <= now && now < p.stop ? 1 : 0);
            out.add(row);
        }
        return obj("epg_listings", out);
    }

    private void xmltv(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> acc = data.account(q.get("username"), q.get("password"), "api");
        if (acc == null || !PanelData.active(acc)) {
            send(ex, acc == null ? 401 : 403, "text/plain", (acc == null ? "Unauthorized" : "Forbidden").getBytes(StandardCharsets.UTF_8));
            return;
        }
        PanelData.Content c = data.content(acc);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"panel-stub\">\n");
        for (Map<String, Object> ch : c.live) {
            sb.append("  <channel id=\"").append(xml(str(ch, "epg_channel_id"))).append("\"><display-name>")
              .append(xml(str(ch, "name"))).append("</display-name>");
            if (!str(ch, "stream_icon").isEmpty()) sb.append("<icon src=\"").append(xml(img(str(ch, "stream_icon")))).append("\"/>");
            sb.append("</channel>\n");
        }
        for (Map<String, Object> ch : c.live) {
            for (PanelData.Programme p : data.programmes(c, str(ch, "epg_channel_id"))) {
                sb.append("  <programme start=\"").append(XMLTV.format(Instant.ofEpochSecond(p.start)))
                  .append("\" stop=\"").append(XMLTV.format(Instant.ofEpochSecond(p.stop)))
                  .append("\" channel=\"").append(xml(p.channel)).append("\"><title>").append(xml(p.title))
                  .append("</title><desc>").append(xml(p.description)).append("</desc></programme>\n");
            }
        }
        sb.append("</tv>\n");
        send(ex, 200, "application/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 1-Stream API

    private void oneStream(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/api/auth/token")) {
            if (!"POST".equals(ex.getRequestMethod())) {
                json(ex, 405, Map.of("error", "method not allowed"));
                return;
            }
            Map<String, Object> acc = data.account(q.get("username"), q.get("password"), "onestream");
            if (acc == null) {
                json(ex, 401, Map.of("error", "invalid credentials"));
                return;
            }
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder token = new StringBuilder();
            for (byte x : b) token.append(String.format("%02x", x));
            tokens.put(token.toString(), acc);
            json(ex, 200, Map.of("token", token.toString()));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : q.get("token");
        Map<String, Object> acc = token == null ? null : tokens.get(token);
        if (acc == null) {
            json(ex, 401, Map.of("error", "invalid token"));
            return;
        }
        if (path.equals("/api/account")) {
            Map<String, Object> u = obj("username", str(acc, "username"), "auth", 1, "status", str(acc, "status"),
                    "expireAt", str(acc, "exp_date"), "activeConnections", str(acc, "active_cons"),
                    "createdAt", ISO.format(Instant.ofEpochSecond(num(acc, "created_at"))),
                    "maxConnections", str(acc, "max_connections"));
            json(ex, 200, obj("user_info", u, "server_info", Map.of("timeZone", "UTC")));
            return;
        }
        if (!PanelData.active(acc)) {
            json(ex, 403, Map.of("error", "account " + str(acc, "status")));
            return;
        }
        PanelData.Content c = data.content(acc);
        String cat = q.getOrDefault("categoryId", q.get("category_id"));
        Object out;
        switch (path) {
            case "/api/live/categories": out = Map.of("categories", osCategories(c.liveCategories)); break;
            case "/api/vod/categories": out = Map.of("categories", osCategories(c.vodCategories)); break;
            case "/api/series/categories": out = Map.of("categories", osCategories(c.seriesCategories)); break;
            case "/api/live/streams": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : PanelData.inCategory(c.live, cat)) {
                    l.add(obj("id", str(s, "stream_id"), "num", l.size() + 1, "name", str(s, "name"),
                            "icon", img(str(s, "stream_icon")), "epgChannelId", str(s, "epg_channel_id"),
                            "categoryId", str(s, "category_id"), "tvArchive", num(s, "tv_archive"),
                            "tvArchiveDuration", num(s, "tv_archive_duration")));
                }
                out = Map.of("streams", l);
                break;
            }
            case "/api/vod/streams": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : PanelData.inCategory(c.vod, cat)) {
                    Map<String, Object> i = map(s, "info");
                    l.add(obj("id", str(s, "stream_id"), "num", l.size() + 1, "name", str(s, "name"),
                            "icon", img(str(s, "stream_icon")), "rating", str(s, "rating"), "added", str(s, "added"),
                            "categoryId", str(s, "category_id"), "containerExtension", str(s, "container_extension"),
                            "tmdbId", str(s, "tmdb_id"), "genre", str(i, "genre"), "duration", hms(num(i, "duration_secs"))));
                }
                out = Map.of("streams", l);
                break;
            }
            case "/api/series": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : PanelData.inCategory(c.series, cat)) {
                    Map<String, Object> row = obj("id", str(s, "series_id"), "num", l.size() + 1);
                    row.putAll(osSeries(s));
                    l.add(row);
                }
                out = Map.of("series", l);
                break;
            }
            case "/api/vod/info": {
                Map<String, Object> s = PanelData.byId(c.vod, "stream_id", q.get("id"));
                if (s == null) { json(ex, 404, Map.of("error", "not found")); return; }
                Map<String, Object> i = map(s, "info");
                out = Map.of("info", obj("name", str(s, "name"), "durationSecs", num(i, "duration_secs"),
                        "director", str(i, "director"), "cast", str(i, "cast"), "releaseDate", str(i, "releasedate"),
                        "rating", str(s, "rating"), "plot", str(i, "plot"), "genre", str(i, "genre"),
                        "backdropPath", imgs(list(i, "backdrop_path")), "youtubeTrailer", str(i, "youtube_trailer"),
                        "tmdbId", str(s, "tmdb_id"), "cover", img(str(s, "stream_icon"))));
                break;
            }
            case "/api/series/info": {
                Map<String, Object> s = PanelData.byId(c.series, "series_id", q.get("id"));
                if (s == null) { json(ex, 404, Map.of("error", "not found")); return; }
                Map<String, Object> info = osSeries(s);
                info.put("episodeRunTime", str(s, "episode_run_time"));
                List<Object> seasons = new ArrayList<>();
                List<Object> episodes = new ArrayList<>();
                for (Map<String, Object> season : list(s, "seasons")) {
                    long n = num(season, "season_number");
                    List<Map<String, Object>> eps = list(season, "episodes");
                    seasons.add(obj("seasonNumber", n, "name", seasonName(season),
                            "cover", img(str(season, "cover").isEmpty() ? str(s, "cover") : str(season, "cover")),
                            "episodeCount", eps.size()));
                    List<Object> seasonEpisodes = new ArrayList<>();
                    for (Map<String, Object> e : eps) {
                        Map<String, Object> ei = map(e, "info");
                        String ext = str(e, "container_extension");
                        seasonEpisodes.add(obj("id", str(e, "id"), "season", n, "episode_num", num(e, "episode_num"),
                                "title", str(e, "title"), "container_extension", ext,
                                "info", obj("duration_secs", num(ei, "duration_secs"), "plot", str(ei, "plot"),
                                        "movie_image", img(str(ei, "movie_image"))),
                                "links", Map.of(ext, baseUrl() + "api/series/stream/" + str(e, "id") + "." + ext)));
                    }
                    episodes.add(seasonEpisodes);
                }
                out = obj("info", info, "seasons", seasons, "episodes", episodes);
                break;
            }
            case "/api/epg": {
                String only = q.get("channelId");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> ch : c.live) {
                    String id = str(ch, "epg_channel_id");
                    if (only != null && !only.equals(id)) continue;
                    for (PanelData.Programme p : data.programmes(c, id)) {
                        l.add(obj("channelId", p.channel, "start", p.start, "stop", p.stop,
                                "title", p.title, "description", p.description));
                    }
                }
                out = Map.of("programmes", l);
                break;
            }
            default:
                json(ex, 404, Map.of("error", "not found"));
                return;
        }
        json(ex, 200, out);
    }

    private static List<Object> osCategories(List<Map<String, Object>> cats) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cats) out.add(obj("id", str(c, "category_id"), "name", str(c, "category_name")));
        return out;
    }

    private Map<String, Object> osSeries(Map<String, Object> s) {
        return obj("id", str(s, "series_id"), "name", str(s, "name"), "cover", img(str(s, "cover")),
                "plot", str(s, "plot"), "cast", str(s, "cast"), "director", str(s, "director"),
                "genre", str(s, "genre"), "releaseDate", str(s, "releaseDate"), "lastModified", str(s, "last_modified"),
                "rating", str(s, "rating"), "categoryId", str(s, "category_id"),
                "youtubeTrailer", str(s, "youtube_trailer"), "backdrop", imgs(list(s, "backdrop_path")),
                "tmdbId", str(s, "tmdb_id"));
    }

    // ---------------------------------------------------------------- TMDB

    private void tmdb(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        // No API key or bearer token is checked on any TMDB path, whereas the real TMDB v3 API
        // turns away requests without one with a 401.
        if (path.equals("/tmdb/3/search/tv")) {
            String query = q.getOrDefault("query", "").toLowerCase();
            List<Object> results = new ArrayList<>();
            for (Map<String, Object> show : data.tmdbShows) {
                if (!query.isEmpty() && (str(show, "name").toLowerCase().contains(query)
                        || str(show, "original_name").toLowerCase().contains(query))) {
                    // Each result carries only id, name and original_name. Real TMDB search
                    // results also give fields such as overview, poster_path, first_air_date and
                    // popularity, which read as absent here.
                    results.add(obj("id", num(show, "id"), "name", str(show, "name"), "original_name", str(show, "original_name")));
                }
            }
            // Every match is returned on page 1 with total_pages 1, and any page parameter is
            // ignored; real TMDB splits results into pages of 20.
            json(ex, 200, obj("page", 1, "results", results, "total_results", results.size(), "total_pages", 1));
            return;
        }
        String[] parts = path.split("/");
        if (parts.length == 6 && parts[3].equals("tv") && parts[5].equals("credits")) {
            Map<String, Object> show = PanelData.byId(data.tmdbShows, "id", parts[4]);
            if (show != null) {
                List<Object> cast = new ArrayList<>();
                for (Map<String, Object> c : list(show, "cast")) {
                    // order is just the position in the data's cast list, and each entry has only
                    // name, character and order, without the id, profile_path or credit_id that
                    // real TMDB credits carry.
                    cast.add(obj("name", str(c, "name"), "character", str(c, "character"), "order", cast.size()));
                }
                // crew is always an empty list here; real TMDB lists the show's crew.
                json(ex, 200, obj("id", num(show, "id"), "cast", cast, "crew", List.of()));
                return;
            }
        }
        // Any other /tmdb/ path, including real endpoints such as the /3/tv/{id} details, gets
        // this not-found answer.
        json(ex, 404, obj("success", false, "status_code", 34,
                "status_message", "The resource you requested could not be found."));
    }

    // ---------------------------------------------------------------- helpers

    private String img(String v) {
        return v.startsWith("/") ? baseUrl() + v.substring(1) : v;
    }

    private List<String> imgs(List<?> l) {
        List<String> out = new ArrayList<>();
        for (Object o : l) out.add(img(String.valueOf(o)));
        return out;
    }

    private static String seasonName(Map<String, Object> season) {
        String n = str(season, "name");
        return n.isEmpty() ? "Season " + num(season, "season_number") : n;
    }

    private static double fiveBased(String rating) {
        try {
            return Math.round(Double.parseDouble(rating) * 5) / 10.0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hms(long secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Ordered map from alternating keys and values. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
