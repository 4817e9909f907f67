package com.obretor.util;

/**
 * The SDK's stream cipher (RC4 under a fixed key). Each direction of a push connection has its
 * own instance (create), whose stream runs on until reset; the shared instance (getInstance)
 * starts afresh on each call, for payloads that travel alone.
 */
public final class Crypto {
    private static final byte[] KEY = "com.obretor.push.crypto".getBytes();
    private static Crypto instance;

    private final boolean continuous;
    private final int[] state = new int[256];
    private int i;
    private int j;

    private Crypto(boolean continuous) {
        this.continuous = continuous;
        reset();
    }

    public static Crypto create() {
        return new Crypto(true);
    }

    public static synchronized Crypto getInstance() {
        if (instance == null) {
            instance = new Crypto(false);
        }
        return instance;
    }

    public synchronized void reset() {
        for (int n = 0; n < 256; n++) {
            state[n] = n;
        }
        for (int n = 0, m = 0; n < 256; n++) {
            m = (m + state[n] + KEY[n % KEY.length]) & 0xff;
            swap(n, m);
        }
        i = 0;
        j = 0;
    }

    public synchronized byte[] encrypt(byte[] data) {
        if (!continuous) {
            reset();
        }
        byte[] out = new byte[data.length];
        for (int n = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            swap(i, j);
            out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return out;
    }

    /** The same as encrypt: a stream cipher undoes itself. */
    public byte[] decrypt(byte[] data) {
        return encrypt(data);
    }

    private void swap(int a, int b) {
        int t = state[a];
        state[a] = state[b];
        state[b] = t;
    }
}
