package com.browsermini.stubs;

import com.obretor.util.Crypto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push server (not the real one): TCP on 127.0.0.1:8100, in the push library's
 * framing. Each packet is an 11-byte head (kind, type, sequence, body length; big-endian) and a
 * JSON body, each direction of a link under its own Crypto stream from the connect on. It
 * registers devices (a token, a user id and a session key each), takes their logins, answers
 * heartbeats, pushes a message to a logged-in device when asked and records the device's acks.
 */
public final class PushStub {

    /** A registered device. */
    public static final class Device {
        public final long token;
        public final long userId;
        public volatile String sessionKey;

        Device(long token, long userId) {
            this.token = token;
            this.userId = userId;
        }
    }

    /** The registered devices, by device id. */
    public static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    /** The acks received, as "sequence:message id". */
    public static final List<String> ACKS = Collections.synchronizedList(new ArrayList<String>());
    public static final AtomicInteger LOGINS = new AtomicInteger();
    public static final AtomicInteger HEARTBEATS = new AtomicInteger();

    private static final Map<Long, Link> ONLINE = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);
    private static boolean started;

    private PushStub() {
    }

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            final ServerSocket server = new ServerSocket(8100, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    try {
                        Link link = new Link(server.accept());
                        daemon(link::serve);
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("push stand-in cannot listen on 8100", e);
        }
    }

    /** Whether the device with this token is logged in on a link. */
    public static boolean isOnline(long token) {
        return ONLINE.containsKey(token);
    }

    /**
     * Pushes a message to the logged-in device; payload is its NotificationParams JSON. Returns
     * the packet's sequence number, or -1 if the device is not online.
     */
    public static int push(long token, long id, String title, String content, String payload) {
        Link link = ONLINE.get(token);
        if (link == null) {
            return -1;
        }
        int sequence = SEQUENCE.incrementAndGet();
        JSONObject body = new JSONObject();
        try {
            body.put("id", id).put("title", title).put("content", content).put("style", 1).put("payload", payload);
            link.write(1, 4, sequence, body.toString().getBytes(StandardCharsets.UTF_8), -1);
        } catch (Exception e) {
            return -1;
        }
        return sequence;
    }

    /** Closes the device's link, as a server going down would. */
    public static void drop(long token) throws IOException {
        ONLINE.get(token).socket.close();
    }

    /** Sends the device a head whose length field claims more than a packet may hold. */
    public static void pushBrokenFrame(long token) throws IOException {
        ONLINE.get(token).write(1, 4, SEQUENCE.incrementAndGet(), new byte[0], 1 << 20);
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "push-stub");
        thread.setDaemon(true);
        thread.start();
    }

    private static final class Link {
        private final Socket socket;
        private final Crypto receive = Crypto.create();
        private final Crypto send = Crypto.create();
        private Device device;

        Link(Socket socket) {
            this.socket = socket;
        }

        /** Writes a packet; a length of -1 gives the body's own. */
        synchronized void write(int kind, int type, int sequence, byte[] body, int length) throws IOException {
            ByteBuffer frame = ByteBuffer.allocate(11 + body.length);
            frame.put((byte) kind).putShort((short) type).putInt(sequence).putInt(length < 0 ? body.length : length).put(body);
            OutputStream out = socket.getOutputStream();
            out.write(send.encrypt(frame.array()));
            out.flush();
        }

        private void reply(int kind, int type, int sequence, JSONObject body) throws IOException {
            write(kind, type, sequence, body.toString().getBytes(StandardCharsets.UTF_8), -1);
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[11];
                    in.readFully(head);
                    ByteBuffer header = ByteBuffer.wrap(receive.decrypt(head));
                    int kind = header.get();
                    int type = header.getShort();
                    int sequence = header.getInt();
                    byte[] body = new byte[header.getInt()];
                    in.readFully(body);
                    String json = new String(receive.decrypt(body), StandardCharsets.UTF_8);
                    handle(kind, type, sequence, json.isEmpty() ? new JSONObject() : new JSONObject(json));
                }
            } catch (Exception e) {
                // the device closed the link, or sent what is not a packet
            } finally {
                if (device != null) {
                    ONLINE.remove(device.token, this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void handle(int kind, int type, int sequence, JSONObject body) throws Exception {
            if (kind == 2 && type == 1) {
                String deviceId = body.optString("deviceId");
                JSONArray apps = body.optJSONArray("appList");
                if (deviceId.isEmpty() || apps == null || apps.length() == 0) {
                    reply(4, type, sequence, new JSONObject());
                    return;
                }
                Device known = DEVICES.get(deviceId);
                Device registered = known != null ? known : new Device(1000000L + DEVICES.size() + 1, 5000L + DEVICES.size() + 1);
                registered.sessionKey = UUID.randomUUID().toString();
                DEVICES.put(deviceId, registered);
                reply(3, type, sequence, new JSONObject().put("token", registered.token)
                        .put("userId", registered.userId).put("sessionKey", registered.sessionKey));
            } else if (kind == 2 && type == 2) {
                device = null;
                for (Device candidate : DEVICES.values()) {
                    if (candidate.userId == body.optLong("userId") && candidate.sessionKey.equals(body.optString("sessionKey"))) {
                        device = candidate;
                    }
                }
                if (device == null) {
                    // An unknown login: the device is told to forget its token and register again.
                    reply(5, type, sequence, new JSONObject());
                    return;
                }
                ONLINE.put(device.token, this);
                LOGINS.incrementAndGet();
                reply(3, type, sequence, new JSONObject());
            } else if (kind == 2 && type == 3) {
                HEARTBEATS.incrementAndGet();
                reply(3, 5, sequence, new JSONObject());
            } else if (kind == 2 && type == 4) {
                ACKS.add(sequence + ":" + body.optLong("id"));
            } else {
                reply(4, type, sequence, new JSONObject());
            }
        }
    }
}
