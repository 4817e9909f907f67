package com.browsermini.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that the app calls (not the real servers): HTTP on 127.0.0.1, on the
 * port that each URL in the code names. The build's hosts file (target/hosts) points every host
 * named in the sources at this machine; this class hands each request to the handler that its
 * area registered for the request's Host. Each area's handler does the real work on what it is
 * sent, from its data files under stubs/server/data.
 */
public final class StubServer {

    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();
    private static final Map<String, HttpHandler> ROUTES = new HashMap<>();
    private static boolean started;

    private StubServer() {
    }

    /** Starts every area's stand-in once per JVM; the start command and the tests call it. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Each area registers its hosts here: route(port, host, handler).
        route(80, "account.example", new AccountStub());
        route(80, "stats.example", new StatsStub());
        for (String host : new String[] {"houtai.portal.example", "tianqi.portal.example", "so.news.example", "dianying.video-portal.example"}) route(80, host, new HomeStub());
        route(80, "my.ie.2345.com", new BookmarkSyncStub());
        for (String host : new String[] {"update.example", "config.example", "union2.50bang.org", "data.vod.itc.cn"}) route(80, host, new VideoStub());
        route(80, "localhost", new DownloadStub());
        for (String host : new String[] {"app.portal.example", "img2.cdn.example", "img3.cdn.example"}) route(80, host, new QuickLinkStub());
        route(80, "update.browser.example", new UpdateStub());
        route(8096, "push-sdk.example", new ObretorStub());
        PushStub.start();
        NtpStub.start();
    }

    /** Serves {@code host} on {@code port} with {@code handler}. */
    public static synchronized void route(int port, String host, HttpHandler handler) {
        ROUTES.put(host + ":" + port, handler);
        if (SERVERS.containsKey(port)) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.createContext("/", exchange -> dispatch(port, exchange));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-" + port);
                t.setDaemon(true);
                return t;
            }));
            server.start();
            SERVERS.put(port, server);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    private static void dispatch(int port, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpHandler handler;
        synchronized (StubServer.class) {
            handler = ROUTES.get(host + ":" + port);
        }
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The request body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters, then (for a form post) the body's parameters, URL-decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod())
                && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A data file of the stand-ins, under stubs/server/data. */
    public static File data(String name) {
        return new File("stubs/server/data", name);
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }
}
