package com.browsermini.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the quick links server (app.portal.example/addgrid/grid.php): the light apps
 * page's links from data/quicklinks/grid.tsv. The list's version is the newest line's; an app
 * that sends an older version gets the whole list (respCode 1), one that is up to date gets
 * respCode 0. Each request is kept for the tests. On the icon hosts (img2/img3.cdn.example) it
 * serves the links' icons from data/quicklinks/icons by file name.
 */
public class QuickLinkStub implements HttpHandler {

    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/appimages/")) {
            File icon = StubServer.data("quicklinks/icons/" + new File(path).getName());
            if (icon.isFile()) {
                StubServer.send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", "no icon " + path);
            }
            return;
        }
        Map<String, String> params = StubServer.params(exchange);
        requests.add(params);
        if (!path.equals("/addgrid/grid.php")) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        if (!params.containsKey("version") || !"android".equals(params.get("platfrom"))) {
            StubServer.send(exchange, 400, "text/plain", "version and platfrom=android are required");
            return;
        }
        int current = 0;
        JSONArray sites = new JSONArray();
        for (String line : StubServer.readData("quicklinks/grid.tsv").split("\n")) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            current = Math.max(current, Integer.parseInt(f[0]));
            JSONObject site = new JSONObject(true);
            site.put("wid", f[1]);
            site.put("name", f[2]);
            site.put("siteUrl", f[3]);
            site.put("icon", f[4]);
            site.put("isDeskTop", Integer.parseInt(f[5]));
            site.put("isDelAbled", Integer.parseInt(f[6]));
            site.put("position", Integer.parseInt(f[7]));
            sites.add(site);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("version", String.valueOf(current));
        int sent;
        try {
            sent = Integer.parseInt(params.get("version"));
        } catch (NumberFormatException e) {
            sent = 0;
        }
        if (sent < current) {
            reply.put("respCode", 1);
            reply.put("sites", sites);
        } else {
            reply.put("respCode", 0);
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString());
    }
}
