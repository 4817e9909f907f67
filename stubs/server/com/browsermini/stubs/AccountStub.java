package com.browsermini.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the account server (not the real server), host account.example: it keeps users
 * (those of data/account/users.tsv, then those who register by phone), texts SMS codes into an
 * inbox that tests read as a user reads a text message, checks passwords, asks for a captcha after
 * two wrong passwords for a name, checks the captcha of the session (cookie "sid") that fetched it,
 * renews sessions of kept accounts, and serves each user's avatar.
 */
public class AccountStub implements HttpHandler {

    private static final class Account {
        String uid, passid, username, phone, password, nickname, token, sec;
    }

    /** The session that a user id holds now, {sec, token} (the bookmark sync stand-in checks it), else null. */
    public static synchronized String[] sessionOf(String uid) {
        for (Account account : current == null ? new java.util.ArrayList<Account>() : current.accounts.values()) {
            if (account.uid.equals(uid)) {
                return new String[]{String.valueOf(account.sec), String.valueOf(account.token)};
            }
        }
        return null;
    }

    /** The last text message sent to each phone. */
    private static final Map<String, String> INBOX = new HashMap<>();
    private static String lastCaptcha;

    private static AccountStub current;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    public AccountStub() {
        current = this;
        try {
            for (String line : StubServer.readData("account/users.tsv").split("\n")) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length == 6) {
                    add(f[0], f[1], f[2], f[3], f[4], f[5]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last text message sent to the phone, as its owner reads it; null if none. */
    public static synchronized String lastSms(String phone) {
        return INBOX.get(phone);
    }

    /** The text of the last captcha image served, as a user reads it off the screen. */
    public static synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = StubServer.params(exchange);
        synchronized (AccountStub.class) {
            if (path.startsWith("/member/avatar/")) {
                avatar(exchange, path.substring(path.lastIndexOf('/') + 1).replace("_big.jpg", ""));
            } else if (path.equals("/api/captcha")) {
                captcha(exchange);
            } else if (path.equals("/api/login")) {
                json(exchange, login(p.get("username"), p.get("password"), p.get("code"), session(exchange)));
            } else if (path.equals("/api/checkphone")) {
                StubServer.send(exchange, 200, "text/javascript", "checkPhone(" + checkPhone(p.get("phone")) + ")");
            } else if (path.equals("/api/sendcode") || path.equals("/api/sendsmscode")) {
                text(exchange, sendCode(p.get("phone"), path.endsWith("smscode") ? 6 : 4));
            } else if (path.equals("/api/verifycode")) {
                text(exchange, !isPhone(p.get("phone")) ? "300.0"
                        : codeMatches(p.get("phone"), p.get("code")) ? "200.0" : "400.0");
            } else if (path.equals("/api/register")) {
                json(exchange, register(p.get("phone"), p.get("password"), p.get("code")));
            } else if (path.equals("/api/autologin")) {
                json(exchange, autoLogin(p.get("passid"), p.get("token")));
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        }
    }

    private String login(String name, String password, String code, String session) {
        Account account = name == null ? null : accounts.get(name);
        int failed = failures.containsKey(name) ? failures.get(name) : 0;
        if (failed >= 2) {
            String answer = captchas.remove(session);
            if (answer == null || !answer.equals(code)) {
                return "{\"sts\":3,\"display\":\"block\"}";
            }
        }
        if (account == null || !account.password.equals(password)) {
            failures.put(name, ++failed);
            return "{\"sts\":-1,\"display\":\"" + (failed >= 2 ? "block" : "none") + "\"}";
        }
        failures.remove(name);
        newSession(account);
        return "{\"sts\":1,\"display\":\"none\",\"uid\":\"" + account.uid + "\",\"sec\":\"" + account.sec
                + "\",\"passid\":\"" + account.passid + "\",\"token\":\"" + account.token + "\"}";
    }

    private int checkPhone(String phone) {
        if (!isPhone(phone)) {
            return 1;
        }
        Account account = accounts.get(phone);
        return account == null ? 0 : phone.equals(account.phone) ? 3 : 2;
    }

    private String sendCode(String phone, int digits) {
        if (!isPhone(phone)) {
            return "300.0";
        }
        if (accounts.containsKey(phone)) {
            return "400.0";
        }
        String code = digits(digits);
        phoneCodes.put(phone, code);
        INBOX.put(phone, "您的注册验证码是" + code + "，请勿告诉他人。");
        return "200.0";
    }

    private String register(String phone, String password, String code) {
        if (!isPhone(phone) || accounts.containsKey(phone)) {
            return "{\"sts\":1,\"msg\":\"该手机号不能注册\"}";
        }
        if (!codeMatches(phone, code)) {
            return "{\"sts\":1,\"msg\":\"验证码错误\"}";
        }
        if (password == null || password.length() < 6 || password.length() > 16) {
            return "{\"sts\":1,\"msg\":\"密码应为6-16个字符\"}";
        }
        phoneCodes.remove(phone);
        Account account = add(String.valueOf(2000 + nextId), String.valueOf(6000 + nextId), phone, phone, password, "");
        nextId++;
        newSession(account);
        return "{\"sts\":0,\"msg\":\"注册成功\",\"uid\":\"" + account.uid + "\",\"sec\":\"" + account.sec
                + "\",\"username\":\"" + account.username + "\",\"passid\":\"" + account.passid
                + "\",\"token\":\"" + account.token + "\"}";
    }

    private String autoLogin(String passid, String token) {
        for (Account account : accounts.values()) {
            if (account.passid.equals(passid) && token != null && token.equals(account.token)) {
                account.sec = UUID.randomUUID().toString();
                return "{\"sts\":\"1\",\"sec\":\"" + account.sec + "\"}";
            }
        }
        return "{\"sts\":\"0\",\"msg\":\"登录已失效，请重新登录\"}";
    }

    private void captcha(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        if (session == null) {
            session = UUID.randomUUID().toString();
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session + "; Path=/");
        }
        lastCaptcha = digits(4);
        captchas.put(session, lastCaptcha);
        // The digits drawn as seven-segment figures: bits a (top), b, c, d, e, f, g (middle).
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] segments = {{2, 2, 10, 2}, {12, 4, 2, 10}, {12, 16, 2, 10}, {2, 26, 10, 2},
                {0, 16, 2, 10}, {0, 4, 2, 10}, {2, 14, 10, 2}};
        BufferedImage image = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 32);
        g.setColor(Color.BLUE);
        for (int i = 0; i < 4; i++) {
            int mask = masks[lastCaptcha.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    int[] r = segments[s];
                    g.fillRect(4 + i * 19 + r[0], 1 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        StubServer.send(exchange, 200, "image/png", png(image));
    }

    private void avatar(HttpExchange exchange, String passid) throws IOException {
        for (Account account : accounts.values()) {
            if (account.passid.equals(passid)) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(passid.hashCode() & 0xFFFFFF));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                StubServer.send(exchange, 200, "image/png", png(image));
                return;
            }
        }
        StubServer.send(exchange, 404, "text/plain", "no avatar");
    }

    private Account add(String uid, String passid, String username, String phone, String password, String nickname) {
        Account account = new Account();
        account.uid = uid;
        account.passid = passid;
        account.username = username;
        account.phone = phone;
        account.password = password;
        account.nickname = nickname;
        accounts.put(username, account);
        accounts.put(phone, account);
        return account;
    }

    private void newSession(Account account) {
        account.token = UUID.randomUUID().toString();
        account.sec = UUID.randomUUID().toString();
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(phoneCodes.get(phone));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";\\s*")) {
                if (part.startsWith("sid=")) {
                    return part.substring(4);
                }
            }
        }
        return null;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", body);
    }
}
