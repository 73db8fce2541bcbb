// A small stand-in for the outside IPTV panel, written for this project: the data behind
// panel.PanelServer, read once from JSON at start.
package panel;

/*
 * Data file shape (see panel-data.json):
 * {"accounts":[{"type":"api"|"onestream","username","password","status":"Active"|"Expired"|..,
 *               "exp_date":"<unix>","is_trial":"0","max_connections":"1","active_cons":"0",
 *               "created_at":"<unix>","content":"<content set name>"}],
 *  "content":{"<name>":{
 *     "live_categories"|"vod_categories"|"series_categories":[{"category_id","category_name"}],
 *     "live_streams":[{"stream_id","name","category_id","epg_channel_id","tv_archive",
 *                      "tv_archive_duration","added","stream_icon","is_adult":"1" for adult}],
 *     "vod_streams":[{"stream_id","name","category_id","added","stream_icon","container_extension",
 *                     "rating","tmdb_id","is_adult","info":{"plot","genre","director","cast","releasedate",
 *                     "duration_secs","country","age","backdrop_path":[..],"youtube_trailer"}}],
 *     "series":[{"series_id","name","category_id","cover","plot","cast","director","genre",
 *                "releaseDate","last_modified","rating","backdrop_path":[..],"youtube_trailer",
 *                "episode_run_time","tmdb_id","seasons":[{"season_number","name","air_date","cover",
 *                "overview","episodes":[{"id","episode_num","title","container_extension",
 *                "info":{"duration_secs","plot","movie_image"}}]}]}],
 *     "epg":[{"channel":"<epg_channel_id>","start_offset_min","stop_offset_min","title","description"}]}},
 *  "speedtest":{"client":{"lat","lon"},"servers":[{"id","name","country","cc","sponsor","lat","lon"}]},
 *  "announcements":{"api_username","api_password","salt","items":[{"title","message","create_date"}]},
 *  "tmdb":{"tv":[{"id","name","original_name","cast":[{"name","character"}]}]}}
 * Missing keys read as "" / 0 / empty lists, so a content set may be just {}. EPG offsets are
 * minutes from the UTC midnight of the day the server starts.
 */

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PanelData {
    static final class Programme {
        final long id;
        final String channel;
        final long start;
        final long stop;
        final String title;
        final String description;

        Programme(long id, String channel, long start, long stop, String title, String description) {
            this.id = id;
            this.channel = channel;
            this.start = start;
            this.stop = stop;
            this.title = title;
            this.description = description;
        }
    }

    static final class Content {
        final List<Map<String, Object>> liveCategories, live, vodCategories, vod, seriesCategories, series;
        final Map<String, List<Programme>> epg = new HashMap<>();

        Content(Map<String, Object> m, long midnight) {
            liveCategories = list(m, "live_categories");
            live = list(m, "live_streams");
            vodCategories = list(m, "vod_categories");
            vod = list(m, "vod_streams");
            seriesCategories = list(m, "series_categories");
            series = list(m, "series");
            long id = 1;
            for (Map<String, Object> p : list(m, "epg")) {
                Programme prog = new Programme(id++, str(p, "channel"),
                        midnight + num(p, "start_offset_min") * 60, midnight + num(p, "stop_offset_min") * 60,
                        str(p, "title"), str(p, "description"));
                epg.computeIfAbsent(prog.channel, k -> new ArrayList<>()).add(prog);
            }
            for (List<Programme> l : epg.values()) l.sort(Comparator.comparingLong(p -> p.start));
        }
    }

    private final List<Map<String, Object>> accounts;
    /** The TMDB stand-in's TV shows: {"id","name","original_name","cast":[{"name","character"}]}. */
    final List<Map<String, Object>> tmdbShows;
    private final Map<String, Content> contents = new HashMap<>();
    private final Content none;
    final Map<String, Object> speedTest;
    final Map<String, Object> announcements;

    private PanelData(Map<String, Object> root) {
        // The guide is placed once against this midnight, when the data is parsed, and it never
        // moves on. A server still running after the next UTC midnight keeps serving the start
        // day's programmes, whereas a real panel's guide follows the current date.
        long midnight = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        accounts = list(root, "accounts");
        tmdbShows = list(map(root, "tmdb"), "tv");
        for (Map.Entry<String, Object> e : map(root, "content").entrySet()) {
            contents.put(e.getKey(), new Content(asMap(e.getValue()), midnight));
        }
        none = new Content(Map.of(), midnight);
        speedTest = map(root, "speedtest");
        announcements = map(root, "announcements");
    }

    static PanelData parse(String json) {
        Map<String, Object> root = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        return new PanelData(root == null ? Map.of() : root);
    }

    /** The account of that type with exactly these credentials, or null. */
    Map<String, Object> account(String username, String password, String type) {
        if (username == null || password == null) return null;
        for (Map<String, Object> a : accounts) {
            if (username.equals(str(a, "username")) && password.equals(str(a, "password")) && type.equals(str(a, "type"))) {
                return a;
            }
        }
        return null;
    }

    static boolean active(Map<String, Object> account) {
        return "Active".equals(str(account, "status"));
    }

    Content content(Map<String, Object> account) {
        return contents.getOrDefault(str(account, "content"), none);
    }

    List<Programme> programmes(Content c, String channel) {
        return c.epg.getOrDefault(channel, List.of());
    }

    // ---------------------------------------------------------------- lookups on plain maps

    static List<Map<String, Object>> inCategory(List<Map<String, Object>> items, String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) return items;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : items) if (categoryId.equals(str(m, "category_id"))) out.add(m);
        return out;
    }

    static Map<String, Object> byId(List<Map<String, Object>> items, String key, String id) {
        if (id == null) return null;
        for (Map<String, Object> m : items) if (id.trim().equals(str(m, key))) return m;
        return null;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof List ? (List<Map<String, Object>>) v : List.of();
    }

    static Map<String, Object> map(Map<String, Object> m, String key) {
        return asMap(m.get(key));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : Map.of();
    }
}
