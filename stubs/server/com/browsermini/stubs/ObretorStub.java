package com.browsermini.stubs;

import com.obretor.core.Logger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the push library's HTTP server, push-sdk.example:8096 (not the real one).
 * /check/wifi_ap_list.php takes a registered device's request (form field params: JSON, AES under
 * the library's key, Base64) and answers with the access points of data/push/wifi_ap_list.json,
 * gzipped and encrypted the same way (dt). It holds no signing key, so its si is only the digest
 * that a signature would cover, and the library refuses the list. /download/NAME serves
 * data/push/download/NAME as an attachment, streamed (chunked, without a Content-Length).
 */
public final class ObretorStub implements HttpHandler {
    /** The tokens that asked for the access point list. */
    public static final List<Long> AP_REQUESTS = Collections.synchronizedList(new ArrayList<Long>());
    public static final List<String> DOWNLOADS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/check/wifi_ap_list.php")) {
            apList(exchange);
        } else if (path.startsWith("/download/")) {
            File file = StubServer.data("push" + path);
            if (!file.isFile()) {
                StubServer.send(exchange, 404, "text/plain", "no such file");
                return;
            }
            DOWNLOADS.add(file.getName());
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file.getName());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such path");
        }
    }

    private static void apList(HttpExchange exchange) throws IOException {
        try {
            String params = StubServer.params(exchange).get("params");
            JSONObject request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(params)), StandardCharsets.UTF_8));
            long token = request.getLong("tk");
            boolean registered = false;
            for (PushStub.Device device : PushStub.DEVICES.values()) {
                registered |= device.token == token;
            }
            if (!registered || request.getInt("vs") != 17001) {
                StubServer.send(exchange, 403, "text/plain", "unknown device or version");
                return;
            }
            AP_REQUESTS.add(token);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(StubServer.readData("push/wifi_ap_list.json").getBytes(StandardCharsets.UTF_8));
            }
            String data = Base64.getEncoder().withoutPadding().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(zipped.toByteArray()));
            String digest = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8))).toString(16);
            JSONObject reply = new JSONObject().put("si", Base64.getEncoder().encodeToString(digest.getBytes(StandardCharsets.UTF_8))).put("dt", data);
            StubServer.send(exchange, 200, "application/json", reply.toString());
        } catch (Exception e) {
            StubServer.send(exchange, 400, "text/plain", "bad request: " + e);
        }
    }

    private static Cipher aes(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Logger.getKey(), "AES"));
        return cipher;
    }
}
