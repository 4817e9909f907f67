package com.obretor.util;

import android.content.Context;
import android.os.SystemClock;

import com.obretor.push.PrefsHelper;

/** Keeps what an NTP answer says about the clock: the offset, and the day it was asked on. */
final class DaySyncCallback {
    private final Context context;
    private final String day;

    DaySyncCallback(Context context, String day) {
        this.context = context;
        this.day = day;
    }

    void onSynced(NtpClient client) {
        long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getElapsedAtSync();
        PrefsHelper.setTimeSync(context, now - System.currentTimeMillis(), day);
    }
}
