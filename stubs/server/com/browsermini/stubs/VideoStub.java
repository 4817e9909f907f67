package com.browsermini.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the video servers (not the real ones), from data/player:
 * - update.example: the player core download. GET /api/downloadPlayer.php answers that it is up;
 *   POST it with appName, cpuType and requireVedioVersion for {status, data:{cpuType, md5,
 *   downLoadUrl}} of core/&lt;cpuType&gt;.core (status false when there is none for that CPU);
 *   /player/&lt;file&gt; serves the core, honouring a byte range.
 * - config.example: the page-script config. ?ctl=appConfig&amp;channel=llq builds
 *   {version, jsPlayer:{main, moudle[]}} from js/config.json and the scripts in js/, each script's
 *   version being the MD5 of its text; /moviecore/js/... serves the scripts.
 * - union2.50bang.org: the play log. /web/ajax115 needs uId2, r and lo, and keeps each log.
 * - data.vod.itc.cn: the video streams of media/, named by the "new" parameter or the path,
 *   honouring a byte range.
 */
public final class VideoStub implements HttpHandler {
    /** Every play log accepted: its query parameters and its Referer. */
    public static final List<Map<String, String>> playLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        try {
            if (host.equals("update.example") && path.equals("/api/downloadPlayer.php")) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    StubServer.send(exchange, 200, "text/plain", "ok");
                    return;
                }
                File core = StubServer.data("player/core/" + params.get("cpuType") + ".core");
                JSONObject reply = new JSONObject().put("status", false);
                if (params.get("appName") != null && params.get("requireVedioVersion") != null && core.isFile()) {
                    reply.put("status", true).put("data", new JSONObject().put("cpuType", params.get("cpuType"))
                            .put("md5", md5(Files.readAllBytes(core.toPath())))
                            .put("downLoadUrl", "http://update.example/player/" + core.getName()));
                }
                StubServer.send(exchange, 200, "application/json", reply.toString());
            } else if (host.equals("update.example") && path.startsWith("/player/")) {
                DownloadStub.serve(exchange, StubServer.data("player/core/" + new File(path).getName()));
            } else if (host.equals("config.example") && path.equals("/moviecore/server/mversion/index.php")) {
                if (!"appConfig".equals(params.get("ctl")) || !"llq".equals(params.get("channel"))) {
                    StubServer.send(exchange, 404, "text/plain", "no config for this channel");
                    return;
                }
                StubServer.send(exchange, 200, "application/json", config().toString());
            } else if (host.equals("config.example") && path.startsWith("/moviecore/js/")) {
                DownloadStub.serve(exchange, StubServer.data("player/js/" + path.substring("/moviecore/js/".length()).replace("..", "")));
            } else if (host.equals("union2.50bang.org") && path.equals("/web/ajax115")) {
                if (params.get("uId2") == null || params.get("r") == null || params.get("lo") == null) {
                    StubServer.send(exchange, 400, "text/plain", "uId2, r and lo are needed");
                    return;
                }
                params.put("Referer", exchange.getRequestHeaders().getFirst("Referer"));
                playLogs.add(params);
                StubServer.send(exchange, 200, "text/plain", "ok");
            } else if (host.equals("data.vod.itc.cn")) {
                String name = params.get("new") != null ? params.get("new") : path;
                DownloadStub.serve(exchange, StubServer.data("player/media/" + new File(name).getName()));
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            StubServer.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The config that the scripts in data/player/js make: versions follow their text. */
    private static JSONObject config() throws Exception {
        JSONObject conf = new JSONObject(StubServer.readData("player/js/config.json"));
        JSONObject main = conf.getJSONObject("main");
        String base = "http://config.example/moviecore/js/";
        main.put("url", base + main.getString("name") + ".js").put("moudlePath", base + "moudle/")
                .put("version", md5(StubServer.readData("player/js/" + main.getString("name") + ".js").getBytes("UTF-8")));
        JSONArray moudles = conf.getJSONArray("moudle");
        for (int i = 0; i < moudles.length(); i++) {
            JSONObject m = moudles.getJSONObject(i);
            m.put("version", md5(StubServer.readData("player/js/moudle/" + m.getString("name") + ".js").getBytes("UTF-8")));
        }
        return new JSONObject().put("version", main.getString("version"))
                .put("jsPlayer", new JSONObject().put("main", main).put("moudle", moudles));
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
