package com.obretor.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpClient {
    private long ntpTime;
    private long elapsedAtSync;

    public final boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(10000);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // leap indicator 0, version 3, mode 3 (client)
            buffer[0] = 27;
            long sendTime = System.currentTimeMillis();
            long sendTicks = SystemClock.elapsedRealtime();
            // transmit timestamp: seconds since 1900, then the fraction of the second
            long seconds = sendTime / 1000L;
            long ntpSeconds = seconds + 2208988800L;
            buffer[40] = (byte) (ntpSeconds >> 24);
            buffer[41] = (byte) (ntpSeconds >> 16);
            buffer[42] = (byte) (ntpSeconds >> 8);
            buffer[43] = (byte) (ntpSeconds >> 0);
            long fraction = 4294967296L * (sendTime - 1000L * seconds) / 1000L;
            buffer[44] = (byte) (fraction >> 24);
            buffer[45] = (byte) (fraction >> 16);
            buffer[46] = (byte) (fraction >> 8);
            buffer[47] = (byte) (Math.random() * 255.0);
            socket.send(request);
            socket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = sendTime + (responseTicks - sendTicks);
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            this.ntpTime = (readTimestamp(buffer, 40) - responseTime + (receiveTime - originateTime)) / 2L + responseTime;
            this.elapsedAtSync = responseTicks;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("request time failed: ").append(e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public final long getNtpTime() {
        return this.ntpTime;
    }

    public final long getElapsedAtSync() {
        return this.elapsedAtSync;
    }

    // reads four bytes as an unsigned big-endian 32-bit value
    private static long readUnsigned32(byte[] buffer, int offset) {
        long b0 = buffer[offset];
        long high = (b0 & 128) == 128 ? (b0 & 127) + 128 : b0;
        long b1 = buffer[offset + 1];
        long upper = (b1 & 128) == 128 ? (b1 & 127) + 128 : b1;
        long b2 = buffer[offset + 2];
        long lower = (b2 & 128) == 128 ? (b2 & 127) + 128 : b2;
        long low = buffer[offset + 3];
        if ((low & 128) == 128) {
            low = (low & 127) + 128;
        }

        return high << 24 | upper << 16 | lower << 8 | low;
    }

    // converts an NTP timestamp at the given offset to Java milliseconds
    private long readTimestamp(byte[] buffer, int offset) {
        return (readUnsigned32(buffer, offset) - 2208988800L) * 1000L + readUnsigned32(buffer, offset + 4) * 1000L / 4294967296L;
    }
}
