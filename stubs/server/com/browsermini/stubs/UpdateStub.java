package com.browsermini.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Stand-in for the app's update server (update.browser.example, not the real server). The check
 * (POST /api/check_app_update.php, form field "content": the app's JSON with package, appkey and
 * version_code) is compared with the release it holds (data/update/release.properties): an older
 * version is offered the release (its code, log, size, download path and the MD5 of the APK it
 * serves under /download/), the same or a newer one is told it is up to date, an unknown app gets
 * 400.
 */
public class UpdateStub implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Properties release = new Properties();
        release.load(new StringReader(StubServer.readData("update/release.properties")));
        File apk = StubServer.data("update/" + release.getProperty("apk"));
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/download/" + apk.getName())) {
            StubServer.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            return;
        }
        if (!path.equals("/api/check_app_update.php") || !"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        JSONObject app = JSON.parseObject(StubServer.params(exchange).get("content"));
        if (app == null || !release.getProperty("package").equals(app.getString("package"))
                || !release.getProperty("appkey").equals(app.getString("appkey"))) {
            StubServer.send(exchange, 400, "text/plain", "unknown app");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>");
        if (app.getIntValue("version_code") >= Integer.parseInt(release.getProperty("version_code"))) {
            element(xml, "respCode", "0");
            element(xml, "respDesc", "up to date");
        } else {
            byte[] bytes = Files.readAllBytes(apk.toPath());
            for (String field : new String[] {"respCode", "respDesc", "every_few_days", "new_version", "version_code", "update_log"}) {
                element(xml, field, release.getProperty(field));
            }
            element(xml, "size", String.valueOf(bytes.length));
            element(xml, "path", "http://update.browser.example/download/" + apk.getName());
            element(xml, "apk_md5", md5(bytes));
        }
        StubServer.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</update>").toString());
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
