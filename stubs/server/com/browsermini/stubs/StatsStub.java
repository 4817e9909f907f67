package com.browsermini.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics server (stats.example, not the real one). It takes the form field
 * "data": Base64 of the report's UTF-8 text XOR-ed with an app key, the text being the report JSON
 * followed by the app's project name. It finds the app among data/stats/apps.txt by decoding,
 * checks the header, and stores start/activate reports, arrival reports, first starts, launches
 * (one per session), event counts and crash traces. Start reports are answered with "st", the
 * device's first-seen time in seconds.
 */
public final class StatsStub implements HttpHandler {
    /** Every accepted report, its kind ("start", "activate", "arrive", "first", "session") first. */
    public static final List<Object[]> reports = new ArrayList<>();
    public static final Map<String, JSONObject> launches = new LinkedHashMap<>();
    public static final Map<String, Integer> events = new HashMap<>();
    public static final List<String> errors = new ArrayList<>();
    private static final Map<String, Long> firstSeen = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !"/index.php".equals(exchange.getRequestURI().getPath())
                || !"session".equals(params.get("action")) || params.get("data") == null) {
            StubServer.send(exchange, 400, "application/json", "{\"status\":false,\"error\":\"bad request\"}");
            return;
        }
        try {
            JSONObject reply = take(decode(params.get("data")));
            StubServer.send(exchange, 200, "application/json", reply.toString());
        } catch (Exception e) {
            StubServer.send(exchange, 400, "application/json",
                    "{\"status\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private static JSONObject decode(String data) throws Exception {
        byte[] sent = Base64.getDecoder().decode(data);
        for (String line : StubServer.readData("stats/apps.txt").split("\n")) {
            String[] app = line.trim().split("\\s+");
            if (app.length < 2 || line.startsWith("#")) {
                continue;
            }
            byte[] key = app[0].getBytes(StandardCharsets.UTF_8);
            byte[] text = sent.clone();
            for (int i = 0; i < text.length; i++) {
                text[i] ^= key[i % key.length];
            }
            String plain = new String(text, StandardCharsets.UTF_8);
            if (plain.endsWith(app[1]) && plain.startsWith("{")) {
                JSONObject report = new JSONObject(plain.substring(0, plain.length() - app[1].length()));
                JSONObject header = report.getJSONObject("header");
                if (!app[0].equals(header.optString("app_key")) || header.optString("device_id").isEmpty()) {
                    throw new IllegalArgumentException("header does not match app " + app[1]);
                }
                return report;
            }
        }
        throw new IllegalArgumentException("no known app key decodes this report");
    }

    private static synchronized JSONObject take(JSONObject report) throws Exception {
        JSONObject reply = new JSONObject().put("status", true);
        String kind;
        if (report.has("body")) {
            int duration = report.getJSONObject("body").getInt("duration");
            kind = duration == 30 ? "start" : duration == 60 ? "activate" : null;
            if (kind == null) {
                throw new IllegalArgumentException("duration " + duration);
            }
            Long st = firstSeen.get(report.getJSONObject("header").getString("device_id"));
            if (st == null) {
                st = System.currentTimeMillis() / 1000;
                firstSeen.put(report.getJSONObject("header").getString("device_id"), st);
            }
            reply.put("st", st);
        } else if (report.has("other")) {
            kind = "arrive";
            Long.parseLong(report.getJSONObject("other").getJSONArray("sys_arrive").getJSONObject(0).getString("sys_arrive"));
        } else if (report.has("first")) {
            kind = "first";
        } else if (report.has("launch")) {
            kind = "session";
            JSONArray rows = report.getJSONArray("launch");
            for (int i = 0; i < rows.length(); i++) {
                launches.put(rows.getJSONObject(i).getString("session"), rows.getJSONObject(i));
            }
            JSONObject counts = report.getJSONObject("event");
            for (java.util.Iterator<String> names = counts.keys(); names.hasNext(); ) {
                String name = names.next();
                events.merge(name, counts.getInt(name), Integer::sum);
            }
            JSONArray traces = report.getJSONArray("error");
            for (int i = 0; i < traces.length(); i++) {
                errors.add(traces.getString(i));
            }
        } else {
            throw new IllegalArgumentException("unknown report");
        }
        reports.add(new Object[] {kind, report});
        return reply;
    }
}
