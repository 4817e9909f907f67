package com.browsermini.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the home page's servers (not the real ones), from data/home:
 * <ul>
 * <li>navigation data (houtai.portal.example/api/getNavData): navdata.json's sections whose
 * version differs from the one the client names in "cids" ("cid-v_cid-v..."), or every section
 * for "all"; app_name and platform must be sent. Its pictures come from img/.</li>
 * <li>weather (tianqi.portal.example): /t/tq_common_json/&lt;city id&gt;.json computes a seven-day
 * forecast for that city of weather.json, each day's sky from the city's cycle of weather codes
 * counted from the day of the year, its temperatures around the city's range;
 * /api/getWeatherInfo.php answers for the default city (the requester's, which this machine can't
 * tell).</li>
 * <li>news (so.news.example/app/get_app_news.php, POST type, nt, id): the channel "type" of
 * news.json, newest first, 20 a page: the newest page; with nt=0 the items newer than id; with
 * nt=1 the items older than id. "next" is 1 while older items remain; "stat" is 1 when items
 * come.</li>
 * <li>video portal (dianying.video-portal.example/moviecore/server/mversion/app/api.php): the
 * index (ctl=index, api_ver=v3, with its sign) from video.json; its streams /play/&lt;name&gt;N.mp4
 * from the player's media (data/player/media, sorted by name, file N modulo their count),
 * honouring a byte range; its pictures /pic/*.jpg as one plain placeholder, pic.jpg.</li>
 * </ul>
 */
public final class HomeStub implements HttpHandler {
    /** Every request: host, path and parameters. */
    public static final List<String> requests = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException, org.json.JSONException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        synchronized (requests) {
            requests.add(host + path + (params.isEmpty() ? "" : "?" + params));
        }
        JSONObject reply = null;
        java.io.File image = StubServer.data("home/img" + path);
        if (host.equals("houtai.portal.example") && path.endsWith(".png") && image.isFile()) {
            StubServer.send(exchange, 200, "image/png", java.nio.file.Files.readAllBytes(image.toPath()));
            return;
        } else if (host.equals("dianying.video-portal.example") && path.matches("/pic/\\w+\\.jpg")) {
            StubServer.send(exchange, 200, "image/jpeg", java.nio.file.Files.readAllBytes(StubServer.data("home/pic.jpg").toPath()));
            return;
        } else if (host.equals("dianying.video-portal.example") && path.matches("/play/\\D+\\d+\\.mp4")) {
            java.io.File[] media = StubServer.data("player/media").listFiles();
            java.util.Arrays.sort(media);
            DownloadStub.serve(exchange, media[Integer.parseInt(path.replaceAll("\\D+(\\d+)\\.mp4", "$1")) % media.length]);
            return;
        } else if (host.equals("houtai.portal.example") && path.equals("/api/getNavData")) {
            reply = navData(params);
        } else if (host.equals("tianqi.portal.example") && path.equals("/api/getWeatherInfo.php")) {
            JSONObject data = new JSONObject(StubServer.readData("home/weather.json"));
            reply = weather(data, data.getString("default"));
        } else if (host.equals("tianqi.portal.example") && path.matches("/t/tq_common_json/\\w+\\.json")) {
            reply = weather(new JSONObject(StubServer.readData("home/weather.json")),
                    path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
        } else if (host.equals("so.news.example") && path.equals("/app/get_app_news.php")
                && "POST".equals(exchange.getRequestMethod()) && params.get("type") != null) {
            reply = news(new JSONObject(StubServer.readData("home/news.json")).optJSONArray(params.get("type")), params);
        } else if (host.equals("dianying.video-portal.example") && path.equals("/moviecore/server/mversion/app/api.php")
                && "index".equals(params.get("ctl")) && "v3".equals(params.get("api_ver")) && params.get("sign") != null) {
            reply = new JSONObject(StubServer.readData("home/video.json"));
        }
        if (reply == null) {
            StubServer.send(exchange, path.startsWith("/api/getNavData") ? 400 : 404, "text/plain", "not found: " + path);
        } else {
            StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        }
    }

    private static JSONObject navData(Map<String, String> params) throws IOException, org.json.JSONException {
        if (params.get("app_name") == null || !"android".equals(params.get("platform")) || params.get("cids") == null) {
            return null;
        }
        Map<String, String> known = new HashMap<>();
        if (!"all".equals(params.get("cids"))) {
            for (String pair : params.get("cids").split("_")) {
                String[] cv = pair.split("-", 2);
                known.put(cv[0], cv.length > 1 ? cv[1] : "");
            }
        }
        JSONObject all = new JSONObject(StubServer.readData("home/navdata.json"));
        JSONObject changed = new JSONObject();
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject section = all.getJSONObject(key);
            if (!section.getString("v").equals(known.get(section.getString("cid")))) {
                changed.put(key, section);
            }
        }
        return changed;
    }

    private static JSONObject news(JSONArray items, Map<String, String> params) throws org.json.JSONException {
        JSONArray page = new JSONArray();
        boolean older = false;
        if (items != null) {
            long id = params.get("id") == null ? 0 : Long.parseLong(params.get("id"));
            String nt = params.get("nt");
            int start = 0;
            while ("1".equals(nt) && start < items.length() && items.getJSONObject(start).getLong("id") >= id) {
                start++;
            }
            int end = start;
            while (end < items.length() && !("0".equals(nt) && items.getJSONObject(end).getLong("id") <= id)) {
                end++;
            }
            if ("0".equals(nt)) {
                end = Math.min(end, start + 20);
            }
            for (int i = start; i < end && page.length() < 20; i++) {
                page.put(items.getJSONObject(i));
                older = i + 1 < items.length();
            }
        }
        return new JSONObject().put("stat", page.length() > 0 ? 1 : 0).put("next", older ? 1 : 0).put("data", page);
    }

    private static JSONObject weather(JSONObject data, String cityId) throws org.json.JSONException {
        JSONObject city = data.getJSONObject("cities").optJSONObject(cityId);
        if (city == null) {
            return null;
        }
        JSONArray codes = city.getJSONArray("codes");
        JSONObject weather = new JSONObject().put("id", Integer.parseInt(cityId)).put("city", city.getString("city"))
                .put("prov", city.getString("prov")).put("pinyin", city.getString("pinyin"))
                .put("showDetail", "yes");
        Calendar day = Calendar.getInstance();
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        for (int i = 1; i <= 7; i++) {
            int code = codes.getInt((day.get(Calendar.DAY_OF_YEAR) + i - 1) % codes.length());
            int shift = (day.get(Calendar.DAY_OF_YEAR) + i) % 3 - 1;
            weather.put("day" + i, new JSONObject().put("img", code).put("imgNight", code)
                    .put("weather", data.getJSONObject("names").getString(String.valueOf(code)))
                    .put("tempLow", city.getInt("low") + shift).put("tempHigh", city.getInt("high") + shift)
                    .put("year", day.get(Calendar.YEAR)).put("month", day.get(Calendar.MONTH) + 1)
                    .put("day", day.get(Calendar.DAY_OF_MONTH)).put("week", weeks[day.get(Calendar.DAY_OF_WEEK) - 1]));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return weather;
    }
}
