package com.browsermini.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the NTP servers that the push library asks (not the real ones): UDP on
 * 127.0.0.1:123. It answers each client request (mode 3) as an NTP server (mode 4) with its own
 * clock, which runs {@link #offsetMillis} ahead of this machine's.
 */
public final class NtpStub {
    public static volatile long offsetMillis;
    public static final AtomicInteger REQUESTS = new AtomicInteger();
    private static boolean started;

    private NtpStub() {
    }

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[48];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (packet.getLength() < 48 || (buffer[0] & 7) != 3) {
                            continue;
                        }
                        REQUESTS.incrementAndGet();
                        long received = System.currentTimeMillis() + offsetMillis;
                        // the client's transmit time comes back as the originate time
                        System.arraycopy(buffer, 40, buffer, 24, 8);
                        buffer[0] = (byte) ((buffer[0] & 0x38) | 4);
                        buffer[1] = 2;
                        putTimestamp(buffer, 32, received);
                        putTimestamp(buffer, 40, System.currentTimeMillis() + offsetMillis);
                        socket.send(new DatagramPacket(buffer, 48, packet.getSocketAddress()));
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "ntp-stub");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            throw new IllegalStateException("NTP stand-in cannot listen on 123", e);
        }
    }

    /** An NTP timestamp: seconds since 1900, then the fraction of a second, each 32 bits. */
    private static void putTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
