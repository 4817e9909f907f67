package com.pelvivia.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvivia.common.DebugConfig;
import com.pelvivia.log.db.DatabaseHelper;
import com.pelvivia.log.task.SaveDataThread;
import com.pelvivia.net.HttpClient;
import com.pelvivia.util.CommonUtil;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics engine: session stamps, launch rows, event counts, report state, and the uploads
 * of pending launches, events and crash traces.
 */
public final class LaunchDataManager {
    private static final String EVENT_PREFS = "tj_event";
    private static final String ERROR_PREFS = "tj2345_error";
    private static final String TABLE = "TJLaunchInfoColumns";
    /** The highest launch row id each data key's upload carried, until markStartSent marks them. */
    private static final Map<String, Long> sentUpTo = new ConcurrentHashMap<String, Long>();

    public static void logDebug(String tag, String msg) {
        if (DebugConfig.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (DebugConfig.debugEnabled) {
            Log.e(tag, msg);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PrefsUtil.getDefaultPrefs(context);
    }

    private static String today() {
        return formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static void recordLocalDay(Context context) {
        prefs(context).edit().putString("local_day", today()).commit();
    }

    public static long getLastSessionStamp(Context context) {
        return prefs(context).getLong("session_stamp", 0);
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString("session_id", "");
    }

    /**
     * Stamps the session as active now. A new session first closes the previous one (saved as a
     * launch row, with pending data sent) and starts the start and activate reports that are due;
     * in the foreground the stamp opens a stretch of foreground time, in the background it adds
     * that stretch to the session's total.
     */
    public static synchronized void updateAppStamp(Context context, String sessionId, boolean newSession) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        long now = System.currentTimeMillis();
        long resumeStamp = sp.getLong("resume_stamp", 0);
        long total = sp.getLong("session_total", 0);
        if (newSession) {
            String lastSession = sp.getString("session_id", "");
            if (!TextUtils.isEmpty(lastSession) && !lastSession.equals(sessionId)) {
                if (resumeStamp > 0) {
                    total += sp.getLong("session_stamp", resumeStamp) - resumeStamp;
                }
                new SaveDataThread(context, lastSession, sp.getLong("session_start", 0), sp.getLong("session_stamp", 0),
                        total / 1000, 0, lastSession, false).start();
            }
            editor.putString("session_id", sessionId).putLong("session_start", now);
            total = 0;
            resumeStamp = 0;
            startDueReports(context);
        }
        if (Statistics.isForeground) {
            editor.putLong("resume_stamp", now);
        } else {
            if (resumeStamp > 0) {
                total += now - resumeStamp;
            }
            editor.putLong("resume_stamp", 0);
        }
        editor.putLong("session_total", total).putLong("session_stamp", now).commit();
    }

    /** First start/activate reports until the server has taken them, then one of each a day. */
    private static void startDueReports(Context context) {
        SharedPreferences sp = prefs(context);
        String today = today();
        int startState = getRespCode(context) != 1 ? 1
                : (!today.equals(sp.getString("start_record", ""))
                        && !today.equals(formatTimestamp(getNewAddTimestamp(context) * 1000L, "yyyy-MM-dd")) ? 20 : 0);
        if (startState != 0) {
            new SessionSendThread(context, Statistics.getAppStartInterval(context), 0, startState).start();
        }
        int activateState = getActivateParam(context) != 1 ? 11
                : (!today.equals(sp.getString("activate_record", "")) && !today.equals(sp.getString("send_record", "")) ? 22 : 0);
        if (activateState != 0) {
            new SessionSendThread(context, Statistics.getAppActivateInterval(context), 1, activateState).start();
        }
    }

    /** Ends the session now: its launch row is saved and sent at once. */
    public static void endSession(Context context, String sessionId) {
        updateAppStamp(context, sessionId, false);
        SharedPreferences sp = prefs(context);
        new SaveDataThread(context, sessionId, sp.getLong("session_start", 0), sp.getLong("session_stamp", 0),
                sp.getLong("session_total", 0) / 1000, 0, sessionId, true).start();
    }

    public static void countAction(Context context, String key) {
        synchronized (EVENT_PREFS) {
            SharedPreferences sp = PrefsUtil.getPrefs(context, EVENT_PREFS);
            sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();
        }
    }

    public static void saveOtherCounts(Context context, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            countAction(context, entry.getKey() + "_" + entry.getValue());
        }
    }

    /** The first start's report; once the server has it, the start is no longer the first. */
    public static void sendFirstStartData(Context context, long startTime) {
        try {
            JSONObject first = new JSONObject();
            first.put("time", formatTimestamp(startTime, "yyyy-MM-dd HH:mm:ss"));
            first.put("md5", keyOf(deviceId(context)));
            JSONObject content = new JSONObject();
            content.put("header", buildHeaderJson(context));
            content.put("first", first);
            if (upload(context, content)) {
                prefs(context).edit().putBoolean("is_first_start", false).commit();
            }
        } catch (Exception e) {
            logError(Statistics.tag, "first start data not sent: " + e);
        }
    }

    private static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
    }

    public static JSONObject buildHeaderJson(Context context) {
        JSONObject header = new JSONObject();
        try {
            header.put("app_key", Statistics.getAppTJParam(context, "app_key"));
            header.put("channel", Statistics.getAppTJParam(context, "UMENG_CHANNEL"));
            header.put("device_id", keyOf(deviceId(context)));
            header.put("session_id", getSessionId(context));
            header.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("model", Build.MODEL);
            header.put("network", CommonUtil.isWifi(context) ? "wifi" : "mobile");
            header.put("battery", Statistics.BatteryReceiver.batteryLevel);
            header.put("local_day", prefs(context).getString("local_day", ""));
        } catch (Exception e) {
            logError(Statistics.tag, "header: " + e);
        }
        return header;
    }

    public static String formatTimestamp(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The text's UTF-8 bytes XOR-ed with the key's, in turn, then Base64. */
    public static String xorEncode(String key, String text) {
        byte[] data;
        byte[] k;
        try {
            data = text.getBytes("UTF-8");
            k = (key == null ? "" : key).getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; k.length > 0 && i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static void setRespCode(Context context, int code) {
        prefs(context).edit().putInt("resp_code", code).commit();
    }

    public static int getRespCode(Context context) {
        return prefs(context).getInt("resp_code", 0);
    }

    /** The server's day of this device's first start, in seconds. */
    public static void saveNewAddDay(Context context, int st) {
        prefs(context).edit().putInt("new_add_day", st).commit();
    }

    public static int getNewAddTimestamp(Context context) {
        return prefs(context).getInt("new_add_day", 0);
    }

    public static void setActivateParam(Context context, int param) {
        prefs(context).edit().putInt("activate_param", param).commit();
    }

    public static int getActivateParam(Context context) {
        return prefs(context).getInt("activate_param", 0);
    }

    private static SQLiteDatabase db(Context context) {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /** The row's id, or -1 when the session already has a row. */
    public static long insertLaunchInfo(Context context, ContentValues values) {
        return db(context).insert(TABLE, null, values);
    }

    /**
     * Sends the launch rows not yet sent, the event counts and the crash traces in one report.
     * Sent counts and traces are taken off the store; the rows are marked by markStartSent.
     * Without force nothing is tried while there is no network.
     */
    public static boolean sendSessionData(Context context, String dataKey, boolean force) {
        if (!force && !CommonUtil.canSendData(context)) {
            return false;
        }
        try {
            JSONArray launches = new JSONArray();
            long lastId = 0;
            Cursor c = db(context).query(TABLE, null, "tj_start_sended = ?", new String[] {"0"}, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    JSONObject row = new JSONObject();
                    row.put("session", c.getString(c.getColumnIndex("tj_session")));
                    row.put("start", c.getLong(c.getColumnIndex("tj_start")));
                    row.put("end", c.getLong(c.getColumnIndex("tj_end")));
                    row.put("total", c.getLong(c.getColumnIndex("tj_total_time")));
                    launches.put(row);
                    lastId = c.getLong(c.getColumnIndex("_id"));
                }
            } finally {
                c.close();
            }
            Map<String, ?> events = PrefsUtil.getPrefs(context, EVENT_PREFS).getAll();
            Map<String, ?> errors = PrefsUtil.getNamedPreferences(context, ERROR_PREFS).getAll();
            if (launches.length() == 0 && events.isEmpty() && errors.isEmpty()) {
                return false;
            }
            JSONObject content = new JSONObject();
            content.put("header", buildHeaderJson(context));
            content.put("launch", launches);
            content.put("event", new JSONObject(events));
            content.put("error", new JSONArray(errors.values()));
            if (!upload(context, content)) {
                return false;
            }
            synchronized (EVENT_PREFS) {
                SharedPreferences sp = PrefsUtil.getPrefs(context, EVENT_PREFS);
                SharedPreferences.Editor editor = sp.edit();
                for (Map.Entry<String, ?> sent : events.entrySet()) {
                    int left = sp.getInt(sent.getKey(), 0) - (Integer) sent.getValue();
                    if (left > 0) {
                        editor.putInt(sent.getKey(), left);
                    } else {
                        editor.remove(sent.getKey());
                    }
                }
                editor.commit();
            }
            SharedPreferences.Editor errorEditor = PrefsUtil.getNamedPreferences(context, ERROR_PREFS).edit();
            for (String key : errors.keySet()) {
                errorEditor.remove(key);
            }
            errorEditor.commit();
            sentUpTo.put(dataKey == null ? "" : dataKey, lastId);
            return true;
        } catch (Exception e) {
            logError(Statistics.tag, "session data not sent: " + e);
            return false;
        }
    }

    /** Marks the launch rows that the upload for this data key carried as sent. */
    public static void markStartSent(Context context, String dataKey) {
        Long lastId = sentUpTo.remove(dataKey == null ? "" : dataKey);
        if (lastId != null) {
            ContentValues sent = new ContentValues();
            sent.put("tj_start_sended", 1);
            db(context).update(TABLE, sent, "tj_start_sended = ? AND _id <= ?", new String[] {"0", String.valueOf(lastId)});
        }
    }

    private static boolean upload(Context context, JSONObject content) throws Exception {
        String text = content.toString() + Statistics.getAppTJParam(context, "project_name");
        String response = HttpClient.getInstance().request(UrlConstants.DEFAULT_URL, UrlConstants.sessionParam,
                xorEncode(Statistics.getAppTJParam(context, "app_key"), text), context);
        return new JSONObject(response).getBoolean("status");
    }

    /** The MD5 of the text, in hex: the key a crash trace is stored under. */
    public static String keyOf(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
