package com.obretor.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.obretor.push.PrefsHelper;

import java.util.Random;

public final class TimeSync {
    private static final String[] NTP_SERVERS;

    static {
        NTP_SERVERS = new String[] { "cn.pool.ntp.org", "t1.hshh.org", "t2.hshh.org", "ntp.api.bz", "cr.pool.ntp.org", "cz.pool.ntp.org", "ac-ntp0.net.cmu.edu", "ac-ntp1.net.cmu.edu", "ac-ntp2.net.cmu.edu" };
    }

    public static long getCorrectedTime(Context context) {
        return System.currentTimeMillis() + PrefsHelper.getTimeOffset(context);
    }

    public static void syncTime(Context context) {
        String today = TimeSync.formatDay(TimeSync.getCorrectedTime(context));
        String lastSyncDay = PrefsHelper.getLastSyncDay(context);
        if (TextUtils.isEmpty(lastSyncDay)) {
            Long todayMillis = TimeSync.parseDateToMillis(today);
            if (todayMillis == null) {
                lastSyncDay = "";
            }
            else {
                lastSyncDay = TimeSync.formatMillisAsDay(todayMillis.longValue() - 86400000L);
            }
        }

        if (today.compareTo(lastSyncDay) == 0) {
            return;
        }

        DaySyncCallback callback = new DaySyncCallback(context, today);
        NtpClient client = new NtpClient();
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        String server = TimeSync.NTP_SERVERS[random.nextInt(9)];
        TaskExecutor.executeTask(new NtpRequestTask(client, server, callback));
    }

    private static Long parseDateToMillis(String date) {
        Time time = new Time();
        Long millis = null;
        try {
            time.parse(date);
        }
        catch (Exception e) {
            return millis;
        }

        return Long.valueOf(time.toMillis(true));
    }

    public static String formatDay(long millis) {
        Time time = new Time();
        time.set(millis);
        if (time.hour < 0) {
            time.set(millis - 0L);
        }

        return time.format("%Y%0m%0d");
    }

    private static String formatMillisAsDay(long millis) {
        Time time = new Time();
        time.set(millis);
        return time.format("%Y%0m%0d");
    }

    public static String nextDay(String date) {
        Long millis = TimeSync.parseDateToMillis(date);
        return millis == null ? "" : TimeSync.formatMillisAsDay(millis.longValue() + 86400000L);
    }
}
