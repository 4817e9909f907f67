package com.browsermini.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web servers that pages download files from (not a real server): serves the
 * files under stubs/server/data/download by path with their length and type, answers a
 * "Range: bytes=N-" request with 206 and the rest of the file (416 past its end), and sends at a
 * steady rate, as a real link does, so that a download can be paused while it runs.
 */
public final class DownloadStub implements HttpHandler {

    /** The headers of each request served, in order. */
    public static final List<Headers> REQUESTS = Collections.synchronizedList(new ArrayList<Headers>());

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final int CHUNK = 1024;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(exchange.getRequestHeaders());
        serve(exchange, StubServer.data("download" + path.replace("..", "")));
    }

    /** Sends the file, or from the start of a "bytes=N-" range on (206), at the steady rate. */
    static void serve(HttpExchange exchange, File file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (!file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "no file " + file.getName());
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        Matcher m = range == null ? null : RANGE.matcher(range);
        int from = m != null && m.matches() ? Integer.parseInt(m.group(1)) : 0;
        if (from >= bytes.length && from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            StubServer.send(exchange, 416, "text/plain", "");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < bytes.length; i += CHUNK) {
                out.write(bytes, i, Math.min(CHUNK, bytes.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // The client stopped reading (a paused download).
        }
    }
}
