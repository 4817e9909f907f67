/*
 * Gathers the SDK's helpers behind static methods. It turns push messages into system
 * notifications, keeps a few settings and timestamps in shared preferences, reports device facts,
 * and forwards stat calls by reflection to a plugin object loaded from a dex file.
 * showNotification parses the payload into NotificationParams and either builds the notification
 * at once or waits for an icon download, whose callback arrives on a Logger instance holding the
 * message, context and params. The stat calls pass through isStatAvailable, which checks the
 * enable_stat preference and lazily creates one shared statApi object from the cached
 * pluginLoader. Results, messages and clicks go back to client apps as package-scoped broadcasts,
 * and AES, MD5, gzip and append-only log files on external storage complete the class.
 */
package com.obretor.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.obretor.push.DeviceInfo;
import com.obretor.push.PrefsHelper;
import com.obretor.push.PushCommand;
import com.obretor.push.protocol.DailyStat;
import com.obretor.push.protocol.PushMessage;
import com.obretor.util.BitmapCallback;
import com.obretor.util.ClientMessage;
import com.obretor.util.CommandResult;
import com.obretor.util.CustomNotificationBuilder;
import com.obretor.util.MessageSender;
import com.obretor.util.PushUtil;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances exist only as the icon-load callback created in showNotification, carrying what the
 * deferred build needs; every other member is static and needs no instance.
 */
public class Logger implements BitmapCallback {

    // -------------------------------------------------------------
    // Notification

    public static void showNotification(PushMessage message, Context context) {
        // The message is logged before parsing, so a payload with no content still leaves a trace
        // in the log file when logging is enabled.
        writeLog("obretor","prepare to show notification: " + message.describe());
        NotificationParams params = new NotificationParams();
        params.parse(message.payload);
        // A payload without content text is dropped: nothing is shown and no icon download is
        // started.
        if (params.content == null) {
            return;
        }

        // With no icon URL the notification is built synchronously with a null bitmap; otherwise
        // the URL goes to runInBackground with a new Logger, and the work continues in
        // onBitmapLoaded.
        if (TextUtils.isEmpty(params.iconUrl)) {
            buildAndShowNotification(context, params, message, null);
        } else {
            PushUtil.runInBackground(
                    params.iconUrl,
                    new Logger(message, context, params));
        }
    }

    /**
     * These three fields are captured at scheduling time, so onBitmapLoaded can build the same
     * notification once the icon arrives.
     */
    final PushMessage message;
    final Context context;
    final NotificationParams params;

    private Logger(PushMessage message, Context context, NotificationParams params) {
        this.message = message;
        this.context = context;
        this.params = params;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Style 1 messages are shown even when no icon bitmap could be loaded.
        if (message.style != 1 && bitmap == null) {
            // For any style other than 1, a failed icon load ends here and no notification is
            // posted.
            return;
        }

        buildAndShowNotification(context, params, message, bitmap);
    }

    /**
     * Chooses between the download layout and a standard notification and posts it under the
     * message id; the long id is narrowed to int for both the PendingIntent request code and the
     * notification id.
     */
    private static void buildAndShowNotification(Context context,
                                                 NotificationParams params,
                                                 PushMessage message,
                                                 Bitmap bitmap) {
        writeLog("obretor","show notification: " + params.describe());
        // Bit set for Notification.defaults: with sound and vibrate both on, flag becomes
        // DEFAULT_SOUND | DEFAULT_VIBRATE, that is 1 | 2 = 3.
        int flag = 0;

        if (params.sound) {
            flag |= Notification.DEFAULT_SOUND;
        }
        if (params.vibrate) {
            flag |= Notification.DEFAULT_VIBRATE;
        }

        // The click intent is limited to this app's own package; tapping delivers an
        // intercept_push command carrying the original message, serialized and encrypted into the
        // PAYLOAD extra.
        Intent intent = new Intent("com.obretor.action.BROADCAST");
        PushCommand msg = new PushCommand();
        msg.command = "intercept_push";
        msg.message = message;
        msg.packageName = context.getPackageName();

        intent.setPackage(context.getPackageName());
        intent.putExtra("com.obretor.PAYLOAD", PushUtil.encrypt(msg.serialize()));

        // A missing title falls back to the app name and a missing ticker to the content, which is
        // known to be non-null here.
        String title = TextUtils.isEmpty(params.title) ? PushUtil.getAppName(context) : params.title;
        String ticker = TextUtils.isEmpty(params.ticker) ? params.content : params.ticker;
        boolean defaultLayout = false;

        // For styles other than 1, the custom layout is used only if the app ships the layout and
        // all four view ids; a single missing id keeps the system layout.
        if (message.style != 1){
            String packageName = context.getPackageName();
            defaultLayout =
                    context.getResources().getIdentifier("obretor_custom_notification", "layout", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_custom_notif_icon", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_custom_notif_title", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_custom_notif_content", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_custom_notif_time", "id", packageName) != 0;

        }
        boolean defaultDownloadLayout = false;
        // The download layout is considered only when a download URL is present and the download
        // flag is set, and it likewise needs the layout plus all five ids.
        if (!TextUtils.isEmpty(params.downloadUrl) && params.download){
            String packageName = context.getPackageName();
            defaultDownloadLayout =
                    context.getResources().getIdentifier("obretor_push_download", "layout", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_push_download_icon", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_push_download_title", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_push_download_progress", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_push_download_percent", "id", packageName) != 0 &&
                            context.getResources().getIdentifier("obretor_push_download_message", "id", packageName) != 0;
        }

        // When download is requested but its layout is incomplete, neither branch runs and
        // notification stays null, so nothing is posted.
        Notification notification = null;
        if(defaultDownloadLayout) {
            // download notification with its own progress layout
            notification = CustomNotificationBuilder.build(context, params, message);
        }else if(!params.download){
            // FLAG_CANCEL_CURRENT with the message id as request code replaces any earlier pending
            // intent for the same id, so the extra always carries this message's payload.
            PendingIntent sender = PendingIntent.getBroadcast(context, (int) message.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification = buildNotification(context, bitmap, params.iconId, ticker, title, params.content, params.autoCancel, flag, params.ongoing, sender, defaultLayout);
        }
        if (notification != null){
            notify(context, notification, params.tag, (int)message.id);
        }
    }

    // -------------------------------------------------------------
    // Notification util.

    public static void notify(Context context, Notification notification, String tag, int id) {
        // A blank tag posts by id alone; otherwise tag and id together identify the notification,
        // so cancelling must use the same pair. Exceptions from the manager are logged, not
        // thrown.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (TextUtils.isEmpty(tag)) {
                nm.notify(id, notification);
            } else {
                nm.notify(tag, id, notification);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static void cancelNotification(Context context, String tag, int id) {
        // Cancels by tag and id; the tag must match the one used when posting or another
        // notification slot is addressed.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, id);
    }

    public static void notifyHostCreate(Context context) {
        // Forwards host lifecycle events to the plugin's onHostCreate(Context); nothing happens
        // when stats are disabled or the plugin cannot be loaded.
        invokeStatApi(context, "onHostCreate");
    }

    public static void notifyHostDestroy(Context context) {
        invokeStatApi(context, "onHostDestroy");
    }

    public static boolean isStatEnabled(Context context) {
        try {
            // Defaults to true both when the key is absent and when reading fails; a null context
            // makes getPrefs return null, and the resulting exception is caught and also gives
            // true.
            return getPrefs(context).getBoolean("enable_stat", true);
        } catch (Exception ex) {
            logException(ex);
            return true;
        }
    }

    public static void setStatEnabled(Context context, boolean enable) {
        try {
            // commit writes synchronously, so the value is stored before the method returns;
            // failures are only logged.
            getPrefs(context).edit().putBoolean("enable_stat", enable).commit();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * From Honeycomb on, MODE_MULTI_PROCESS is added so other processes of the app reread the file
     * rather than keep a cached copy. Returns null for a null context, which the callers absorb in
     * their catch blocks.
     */
    @SuppressLint("NewApi")
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            return context.getSharedPreferences("com.obretor.push.setting", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }

        return context.getSharedPreferences("com.obretor.push.setting", Context.MODE_PRIVATE);
    }

    public static String getHeadDailyAppStat(Context context) {
        // Returns the plugin's getHeadDailyAppStat result cast to String; null when stats are off,
        // the plugin is missing or the call fails.
        return (String)invokeStatApi(context, "getHeadDailyAppStat");
    }

    /**
     * Moves the wl array of a daily stat into follow-up DailyStat messages of at most 50 entries
     * each, sent through the given sender, then clears the original's data.
     */
    public static void splitWhiteList(DailyStat stat, MessageSender sender) {
        // white list maybe long, here to create new command for white list
        JSONArray data;
        try {
            data = stat.data.optJSONArray("wl");
            // A missing or empty wl array means nothing to split, and the original keeps its data
            // untouched.
            if (data == null || data.length() == 0) {
                return;
            }
        } catch (Exception ex) {
            logException(ex);
            return;
        }

        final int FLIGHT_SIZE = 50;
        // Ceiling division: 120 entries give (120 + 49) / 50 = 3 chunks, holding 50, 50 and 20
        // entries.
        int count = (data.length() + FLIGHT_SIZE - 1) / FLIGHT_SIZE;
        for (int i = 0; i < count; ++i) {
            DailyStat stat2 = new DailyStat();
            stat2.command = stat.command;
            // Chunks take the sequence numbers right after the original: a stat with sequence 7
            // split into three chunks yields 8, 9 and 10, all with the same command and token.
            stat2.sequence = stat.sequence + i + 1;
            stat2.token = stat.token;
            stat2.data = new JSONObject();
            // A chunk whose copy fails is still sent, just without its wl entry.
            try {
                JSONArray data2 = copyChunk(data, i * FLIGHT_SIZE, FLIGHT_SIZE);
                stat2.data.putOpt("wl", data2);
            } catch (Exception ex) {
                logException(ex);
            }
            sender.send(stat2);
        }
        // The whole data object is cleared, including any keys other than wl.
        stat.data = null;
    }

    /**
     * Copies source[start, start + length) clipped to the array end; a start past the end yields
     * an empty array. With 120 entries, start 100 and length 50 it copies indices 100 to 119.
     */
    private static JSONArray copyChunk(JSONArray source, int start, int length) {
        JSONArray result = new JSONArray();
        int end = Math.min(start + length, source.length());
        for (int i = start; i < end; ++i) {
            result.put(source.opt(i));
        }
        return result;
    }

    public static void deleteHeadDailyAppStat(Context context) {
        // Same plugin path as getHeadDailyAppStat, calling deleteHeadDailyAppStat(Context) on the
        // plugin.
        invokeStatApi(context, "deleteHeadDailyAppStat");
    }

    public static void onReceive(Context context, Intent intent) {
        // Each of these setters calls the plugin method of the same name with (Context, value).
        // The declared Class must match the plugin's parameter exactly, since getMethod looks
        // methods up by signature, e.g. long.class rather than Long.class for setToken.
        invokePlugin(context, "onReceive", intent, Intent.class);
    }

    public static void setToken(Context context, long token) {
        invokePlugin(context, "setToken", token, long.class);
    }

    public static void setLocation(Context context, String location) {
        invokePlugin(context, "setLocation", location, String.class);
    }

    public static void setClientList(Context context, List<String> clientList) {
        // Declared as List.class, so the plugin method must take a List parameter, not a concrete
        // list type.
        invokePlugin(context, "setClientList", clientList, List.class);
    }

    public static void addClient(Context context, String client) {
        invokePlugin(context, "addClient", client, String.class);
    }

    public static void deleteClient(Context context, String client) {
        invokePlugin(context, "deleteClient", client, String.class);
    }

    public static void setPrivateKey(Context context, String key) {
        invokePlugin(context, "setPrivateKey", key, String.class);
    }

    public static void setSdkVersion(Context context, String version) {
        invokePlugin(context, "setSdkVersion", version, String.class);
    }

    public static void setGpsLocation(Context context, double latitude, double longitude) {
        // Builds a three-parameter signature itself because invokePlugin handles only one value;
        // the doubles are boxed in args and unboxed again by Method.invoke.
        if (isStatAvailable(context)) {
            Class<?>[] types = new Class[] {Context.class, double.class, double.class};
            Object[] args = new Object[] {context, latitude, longitude};
            invokeMethod(getStatApi(context), "setGpsLocation", types, args);
        }
    }

    public static long getStatLastUploadTime(Context context) {
        long ret = 0;
        try {
            // Zero means no upload has been recorded; a failed read also yields zero.
            ret = getPrefs(context).getLong("stat_last_upload_time", 0);
        } catch (Exception ex) {
            logException(ex);
        }
        return ret;
    }

    public static void setStatLastUploadTime(Context context, long time) {
        try {
            getPrefs(context).edit().putLong("stat_last_upload_time", time).commit();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static long getApListLastCheckTime(Context context) {
        long ret = 0;
        try {
            // The same key is read by getLastSyncTime, so both names share one stored time.
            ret = getPrefs(context).getLong("ap_list_last_check_time", 0);
        } catch (Exception ex) {
            logException(ex);
        }
        return ret;
    }

    public static void setApListLastCheckTime(Context context, long time) {
        try {
            getPrefs(context).edit().putLong("ap_list_last_check_time", time).commit();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static long getFatalErrorLastUploadTime(Context context) {
        long ret = 0;
        try {
            // Same pattern as the other timestamps: zero when absent or unreadable, failures
            // logged.
            ret = getPrefs(context).getLong("fatal_error_last_upload_time", 0);
        } catch (Exception ex) {
            logException(ex);
        }
        return ret;
    }

    public static void setFatalErrorLastUploadTime(Context context, long time) {
        try {
            getPrefs(context).edit().putLong("fatal_error_last_upload_time", time).commit();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    // -------------------------------------------------------------------------
    // Utilities

    public static int getVersion(Context context) {
        // Returns 0 without touching the plugin when stats are disabled or no plugin loads;
        // otherwise the plugin's Integer result is unboxed.
        return isStatAvailable(context) ? (Integer)invokeStatApi(context, "getVersion") : 0;
    }

    /**
     * Packs the screen width and height as two little-endian shorts into one integer.
     */
    public static Integer getScreenSize(Context context) {
        // The width lands in the low 16 bits and the height in the high 16 bits: 720 by 1280 gives
        // 0x050002D0, that is 1280 * 65536 + 720. The short casts keep only the low 16 bits of
        // each size.
        Integer screenSize = null;
        DisplayMetrics dm = null;
        // A null context gives a null result, not 0.
        if(context != null){
            dm = context.getResources().getDisplayMetrics();
        }
        if(dm != null){
            short width = (short)dm.widthPixels;
            short height = (short)dm.heightPixels;
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort(width);
            buffer.putShort(height);
            buffer.position(0);
            screenSize = buffer.getInt();
        }
        return screenSize;
    }

    /**
     * @return 1 for no network, 2 for wifi, 3 for 2G, 4 for 3G, 5 for 4G
     */
    public static int getNetworkType(Context context){
        // Starts as 1, meaning no network; a null context, a thrown exception or an unlisted
        // mobile subtype all keep or reset it to 1.
        int netType = 1;
        if(context == null){
            return netType;
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try{
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile data reports
            // 2.
            if(wifiInfo != null && wifiInfo.isConnected()) {
                netType = 2;//wifi
            }else if(mobileInfo != null && mobileInfo.isConnected()){//2g,3g,4g
                switch (mobileInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:           //2G
                    case TelephonyManager.NETWORK_TYPE_CDMA:            //2G
                    case TelephonyManager.NETWORK_TYPE_EDGE:            //2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:            //2G
                    case TelephonyManager.NETWORK_TYPE_IDEN:            //2G
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:          //3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:          //3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA:           //3G
                    case TelephonyManager.NETWORK_TYPE_HSPA:            //3G
                    case TelephonyManager.NETWORK_TYPE_UMTS:            //3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:          //3G
                    case TelephonyManager.NETWORK_TYPE_EHRPD:           //3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA:           //3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP:           //3G
                        netType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:             //4G
                        netType = 5;
                        break;
                    // Subtypes not listed above, including newer ones, are reported as no network.
                    default:
                        netType = 1;//无网络
                }
            }else{
                netType = 1;//无网络
            }
        }catch (Exception e){
            netType = 1;
        }
        return netType;
    }
    /**
     * @return the network operator name, or the SIM operator name if it is missing
     */
    public static String getOperatorName(Context context){
        String sOperator = null;
        if(context == null){
            return sOperator;
        }

        // A null context returns null before any service lookup.
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 获取网络运营商名称
        sOperator = tManager.getNetworkOperatorName();
        // Only null triggers the SIM fallback; an empty network operator name is returned as is.
        if(sOperator==null){
            sOperator = tManager.getSimOperatorName();
        }
        return sOperator;
    }

    /**
     * Builds a device id from IMEI, wifi MAC, SIM serial, android id and hardware serial.
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        // Missing IMEI, MAC and SIM serial are each replaced by an empty string so the
        // concatenation below never contains the text null for them.
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String mac = wifiInfo == null ? "" : wifiInfo.getMacAddress();
        if (mac == null) {
            mac = "";
        }
        String simSerial = tManager.getSimSerialNumber();
        if (simSerial == null) {
            simSerial = "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = "";
        try {
            // Build.SERIAL exists only from Gingerbread on; on older releases the serial part
            // stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                serial = Build.SERIAL;
            }
        } catch (Exception ex) {
            logException(ex);
        }
        // The IMEI and MAC are joined without a separator and the other parts with underscores; a
        // null androidId appears as the text null.
        String deviceId = imei + mac + "_" + simSerial + "_" + androidId + "_" + serial;
        if (deviceId.trim().length() == 0) {
            deviceId = "Unknown deviceId " + Build.MODEL;
        }
        return deviceId;
    }

    private static boolean isStatAvailable(Context context) {
        // The preference is checked before getStatApi, so disabling stats avoids loading the
        // plugin at all.
        if (!isStatEnabled(context)) {
            return false;
        }
        return getStatApi(context) != null;
    }

    private static Object invokePlugin(Context context, String name, Object value, Class<?> type) {
        // Returns null when stats are unavailable or the call fails, so void and failed calls look
        // alike to callers.
        if (!isStatAvailable(context)) {
            return null;
        }
        Class<?>[] types = new Class[]{Context.class, type};
        Object[] args = new Object[]{context, value};
        return invokeMethod(getStatApi(context), name, types, args);
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] values) {
        if (target == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types. A missing method, an access error or an exception inside the plugin
            // is logged and becomes null.
            Method m = target.getClass().getMethod(name, types);

            writeLog("StatPluginLoader- " + name + " -invoke- ","invoked");
            return m.invoke(target, values);
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    private static Object invokeStatApi(Context context, String name) {
        // Calls the plugin method with the context as its only argument.
        if (!isStatAvailable(context)) {
            return null;
        }
        Class<?>[] types = new Class[]{Context.class};
        Object[] args = new Object[]{context};
        return invokeMethod(getStatApi(context), name, types, args);
    }

    //=========================================[通知管理部分的工具方法]==============================================
    public static Notification buildNotification(Context context,
                                                 Bitmap bitmap,
                                                 int smallIconId,
                                                 String ticker,
                                                 String title,
                                                 String summary,
                                                 boolean autoCancel,
                                                 int flag,
                                                 boolean allowClear,
                                                 PendingIntent sender,
                                                 boolean defaultLayout) {

        // Builds the notification with the pre-builder Notification API: setLatestEventInfo fills
        // the standard content, and with defaultLayout set the app's custom RemoteViews become the
        // content view.
        Notification notification = new Notification();

        // A zero or unloadable icon id falls back to the application icon, so the notification
        // always carries a small icon.
        if (!hasDrawable(context, smallIconId)) {
            smallIconId = context.getApplicationInfo().icon;
        }
        notification.icon = smallIconId;

        // The ticker is the first non-empty of ticker, title and summary; summary is used even
        // when it is empty or null.
        if (!TextUtils.isEmpty(ticker)) {
            notification.tickerText = ticker;
        } else if (!TextUtils.isEmpty(title)) {
            notification.tickerText = title;
        } else {
            notification.tickerText = summary;
        }
        notification.when = System.currentTimeMillis();

        // Nulls are replaced after the ticker choice, so the ticker may still be null while the
        // content texts never are.
        if (title == null) {
            title = "";
        }
        if (summary == null) {
            summary = "";
        }
        notification.setLatestEventInfo(context, title, summary, sender);
        if (autoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        if (allowClear) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // Assigning defaults replaces any earlier value, so only the sound and vibrate bits passed
        // in flag apply.
        notification.defaults = flag;

        if (defaultLayout) {
            String packageName = context.getPackageName();
            int layoutId = context.getResources().getIdentifier("obretor_custom_notification", "layout", packageName);
            // Each view id is looked up by name in the app's own package; a missing id or empty
            // text leaves that view as the layout defines it.
            notification.contentView = layoutId == 0 ? null : new RemoteViews(packageName, layoutId);

            if (notification.contentView != null) {
                RemoteViews contentView = notification.contentView;
                long when = notification.when;
                //largeIcon
                int idIconId = context.getResources().getIdentifier("obretor_custom_notif_icon", "id", packageName);
                if (idIconId != 0 && bitmap != null) {
                    contentView.setImageViewBitmap(idIconId, bitmap);
                }
                //title
                int idTitleId = context.getResources().getIdentifier("obretor_custom_notif_title", "id", packageName);
                if (idTitleId != 0 && !TextUtils.isEmpty(title)) {
                    contentView.setTextViewText(idTitleId, title);
                }
                //summary
                int idSummaryId = context.getResources().getIdentifier("obretor_custom_notif_content", "id", packageName);
                if (idSummaryId != 0 && !TextUtils.isEmpty(summary)) {
                    contentView.setTextViewText(idSummaryId, summary);
                }
                //time
                int idTimeId = context.getResources().getIdentifier("obretor_custom_notif_time", "id", packageName);
                if (idTimeId != 0) {
                    // The time view shows the post time as 24-hour hours and minutes, e.g. 14:05,
                    // taken from the same when value as the notification.
                    Time todayTime = new Time();
                    todayTime.set(when);
                    String strTime = todayTime.format("%H:%M");
                    contentView.setTextViewText(idTimeId, strTime);
                }
            }
        }

        return notification;
    }

    private static boolean hasDrawable(Context context, int resourceId) {
        try {
            // getDrawable throws for an unknown id, which is caught and treated as no drawable.
            return resourceId != 0 && context.getResources().getDrawable(resourceId) != null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // --------------------------------------------
    // Plugin

    private static Object statApi;
    /**
     * Lazily creates the single StatInternalApi instance; synchronized so concurrent first calls
     * create only one. If creation fails statApi stays null and the next call tries again.
     */
    private static synchronized Object getStatApi(Context context) {
        if (statApi == null) {
            statApi = createPluginObject(context, "com.obretor.stat.api.StatInternalApi");
        }
        return statApi;
    }

    /**
     * The cached loader is reused for the rest of the process, so a newer plugin file takes effect
     * only after a restart.
     */
    private static ClassLoader pluginLoader;
    private static synchronized ClassLoader getPluginLoader(Context context) {
        if (pluginLoader == null) {
            ClassLoader loader = null;
            // A server-supplied plugin is preferred only when its version code exceeds 13000 and
            // its MD5 matches the RSA-decrypted stored digest.
            int serverVerCode = PrefsHelper.getPluginVersion(context);
            if (serverVerCode > 13000) {
                String path = PrefsHelper.getPluginPath(context);
                String encryptedMd5 = PrefsHelper.getEncryptedPluginMd5(context);

                if (verifyPluginFile(path, encryptedMd5)) {
                    loader = loadPlugin(context, path);
                }
            }

            // Otherwise the built-in asset is used: the copy in internal files is reused when its
            // MD5 equals the asset's, and copied afresh from the asset when it is missing or
            // differs.
            if (loader == null) {
                File file = context.getFileStreamPath("stat_plugin.jar");
                String path = null;
                if (file.exists() && isPluginUpToDate(context, file)) {
                    path = file.getAbsolutePath();
                } else {
                    path = PushUtil.copyAsset(context, "stat_plugin/stat_plugin.jar", file);
                }
                loader = loadPlugin(context, path);
            }
            // A null loader is stored as null, so the whole selection runs again on the next call.
            pluginLoader = loader;
        }
        return pluginLoader;
    }

    private static boolean isPluginUpToDate(Context context, File file) {
        boolean ok = false;
        try {
            // Both streams are hashed fully; a read error or missing asset counts as out of date,
            // which leads to a fresh copy.
            String md5Local = md5Stream(new FileInputStream(file));
            String md5Builtin = md5Stream(context.getAssets().open("stat_plugin/stat_plugin.jar"));
            ok = md5Builtin != null && md5Builtin.equalsIgnoreCase(md5Local);
        } catch (Exception ex) {
            logException(ex);
        }
        return ok;
    }

    private static ClassLoader loadPlugin(Context context, String path) {
        ClassLoader loader = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                // The dex is optimized into the cache directory and parented to the app's class
                // loader, so plugin classes resolve the SDK's classes; a loader missing either
                // required class is discarded.
                ClassLoader inner = new DexClassLoader(path, context.getCacheDir().getAbsolutePath(), null, context.getClassLoader());
                if (isValidPlugin(inner)) {
                    loader = inner;
                }
            } catch (Exception ex) {
                logException(ex);
            }
        }
        return loader;
    }

    private static boolean isValidPlugin(ClassLoader loader) {
        try {
            // loadClass throws for a missing class rather than returning null, so a missing class
            // ends in the catch and gives false.
            return  loader.loadClass("com.obretor.stat.api.StatInternalApi") != null &&
                    loader.loadClass("com.obretor.stat.api.StatProvider") != null;
        } catch (Exception ex) {
            logException(ex);
        }
        return false;
    }

    /**
     * The stored digest is Base64, decrypted with rsaDecrypt to the expected MD5 hex; the file
     * passes only when its own MD5 hex equals it, ignoring case. A missing path or digest, a
     * missing file or a null decryption all fail.
     */
    private static boolean verifyPluginFile(String path, String encryptedMd5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(encryptedMd5)) {
            return false;
        }

        String builtinMd5 = PushUtil.rsaDecrypt(Base64.decode(encryptedMd5, Base64.DEFAULT));

        File file = new File(path);
        try {
            String md5 = md5Stream(new FileInputStream(file));

            return builtinMd5 != null && builtinMd5.equalsIgnoreCase(md5);
        } catch (Exception ex) {
            return false;
        }
    }

    public static Object createPluginObject(Context context, String className) {
        // Goes through getPluginLoader, so the first call may copy and load the plugin file.
        return instantiateClass(getPluginLoader(context), className);
    }

    public static Object instantiateClass(ClassLoader loader, String className) {
        try {
            if (loader != null) {
                Class<?> clazz = loader.loadClass(className);
                if (clazz != null) {
                    // Needs a public no-argument constructor; instantiation errors are logged and
                    // give null.
                    return clazz.newInstance();
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return null;
    }

    // --------------------------------------------
    // Register and Send message

    public static void sendResult(Context context, CommandResult result) {
        Intent intent = new Intent("com.obretor.action.RESULT");
        // Broadcasts only to the target package; command and code are always sent, error and
        // addition only when non-null. A null target is logged after this line and nothing is
        // sent.
        writeLog("ClientIntentUtil","Target: " + result.target + " Command: " + result.command + " code: " + result.code
                + " extra: " + result.addition);
        if (result.target == null) {
            writeLog("ClientIntentUtil","error, no target to send result!");
            return;
        }
        intent.setPackage(result.target);
        intent.putExtra("com.obretor.COMMAND", result.command);
        intent.putExtra("com.obretor.CODE", result.code);
        if (result.error != null) {
            intent.putExtra("com.obretor.ERROR", result.error);
        }
        if (result.addition != null) {
            intent.putExtra("com.obretor.ADDITION", result.addition);
        }
        context.sendBroadcast(intent);
    }

    public static void sendMessage(Context context, ClientMessage message) {
        // Unlike sendResult, a null target throws instead of being logged.
        if (message.target == null) {
            throw new RuntimeException("no target to send");
        }

        Intent intent = new Intent("com.obretor.action.MESSAGE");
        intent.setPackage(message.target);
        if (message.content != null) {
            intent.putExtra("com.obretor.MESSAGE", message.content);
        }
        if (message.addition != null) {
            intent.putExtra("com.obretor.ADDITION", message.addition);
        }
        context.sendBroadcast(intent);
    }

    public static void sendRegister(String packageName, long token) {
        // A zero token sends nothing; otherwise the token goes as decimal text in the addition,
        // e.g. 42 becomes "42", with the result code left at its default.
        if (token != 0) {
            CommandResult cr = new CommandResult();
            cr.command = "register";
            cr.target = packageName;
            cr.addition = token + "";
            Logger.sendResult(DeviceInfo.getContext(), cr);
        }
    }

    public static void sendUnregisterError(Context context, String packageName, String command) {
        CommandResult cr = new CommandResult();
        cr.command = command;
        cr.target = packageName;
        // Reports failure with code 4 and a fixed error text for the given command.
        cr.code = 4;
        cr.error = "Unregister error";
        Logger.sendResult(context, cr);
    }

    public static void sendNotificationClick(Context context, String packageName, String payload) {
        Intent intent = new Intent("com.obretor.action.notification.CLICK");
        // The null check comes after creating the intent but before anything is sent, and it
        // throws rather than returning.
        if (packageName == null) {
            throw new RuntimeException("no target to send");
        }
        NotificationParams params = new NotificationParams();
        params.parse(payload);
        intent.setPackage(packageName);
        // The payload is parsed and re-encoded with toJson, so the client receives the parsed
        // parameters rather than the raw payload string.
        intent.putExtra("com.obretor.MESSAGE", params.toJson());

        context.sendBroadcast(intent);
    }

    // --------------------------------------------
    // Encrypt and decrypt, gzip and gunzip...

    public static String aesEncrypt(byte[] key, String value) {
        // Empty input, a null or empty key, or any failure gives an empty string, so an empty
        // result cannot be told apart from an error. The cipher text is Base64 without padding or
        // line breaks.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android and so matches
            // the UTF-8 decoding in aesDecrypt.
            byte[] rawText = value.getBytes();
            byte[] rawData;
            if (key != null && rawText != null && key.length != 0 && rawText.length != 0) {
                // The key is cut or zero-padded to 16 bytes, giving AES-128.
                SecretKeySpec skeySpec = new SecretKeySpec(padKey(key), "AES");
                // The bare "AES" transformation uses the provider's default mode and padding;
                // aesDecryptRaw uses the same string, so both sides agree.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                rawData = cipher.doFinal(rawText);
            } else {
                rawData = null;
            }
            if (rawData == null || rawData.length == 0) {
                return "";
            }
            byte[] rawBase64 = Base64.encode(rawData, Base64.NO_PADDING | Base64.NO_WRAP);
            return (rawBase64 == null || rawBase64.length == 0) ? "" : new String(rawBase64, "UTF-8");
        } catch (Exception ex) {
            logException(ex);
            return "";
        }
    }

    public static String aesDecrypt(byte[] key, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Decoding with NO_PADDING accepts the unpadded text that aesEncrypt produces.
            byte[] rawBase64 = Base64.decode(value, Base64.NO_PADDING | Base64.NO_WRAP);
            byte[] rawData = rawBase64 == null || rawBase64.length == 0 ? null : aesDecryptRaw(key, rawBase64);
            return (rawData == null || rawData.length == 0) ? "" : new String(rawData, "UTF-8");
        } catch (Exception ex) {
            logException(ex);
            return "";
        }
    }

    @SuppressLint("GetInstance")
    public static byte[] aesDecryptRaw(byte[] key, byte[] value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Missing input returns null instead of throwing; crypto errors, such as a
        // BadPaddingException from a wrong key, go to the caller.
        if (key == null || value == null || key.length == 0 || value.length == 0) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(padKey(key), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(value);
    }

    private static byte[] padKey(byte[] key) {
        // A 5-byte key becomes those 5 bytes followed by 11 zeros; a 20-byte key keeps only its
        // first 16.
        byte[] result = new byte[16];
        System.arraycopy(key, 0, result, 0, Math.min(key.length, result.length));
        return result;
    }

    public static byte[] md5Bytes(String value) {
        // Hashes the string's default-charset bytes and returns the raw 16-byte digest.
        return md5Digest(value.getBytes());
    }

    public static String md5Hex(String value) {
        byte[] md5 = md5Digest(value.getBytes());
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives 31 hex
        // digits, not 32.
        return new BigInteger(1, md5).toString(16);
    }

    public static String md5Hex(byte[] value) {
        byte[] md5 = md5Digest(value);
        return new BigInteger(1, md5).toString(16);
    }

    private static byte[] md5Digest(byte[] value) {
        try {
            // Returns null only when MD5 is unavailable on the platform.
            MessageDigest mdSha1 = MessageDigest.getInstance("MD5");
            mdSha1.update(value);
            return mdSha1.digest();
        } catch (NoSuchAlgorithmException e) {
            logException(e);
        }
        return null;
    }

    public static byte[] getPluginHash() {
        // MD5 of a fixed string, so it returns the same 16 bytes on every call and every device;
        // getCipherKey returns it.
        return md5Digest("com.obretor.push.plugin".getBytes());
    }

    public static byte[] gzip(byte[] value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // On an IOException the input is returned uncompressed, so the result alone does not
            // show whether compression happened.
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(value);
            gos.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            logException(ex);
            return value;
        }
    }

    public static byte[] gunzip(byte[] value) {
        try {
            // Data that is not valid gzip is returned unchanged rather than reported. The loop
            // ends when read returns -1 at end of stream.
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(value));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read;
            while ((read = gis.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }
            return bos.toByteArray();
        } catch (IOException ex) {
            logException(ex);
            return value;
        }
    }

    public static String md5Stream(InputStream is) {
        String md5 = null;
        try {
            // Reads the stream to its end in 8 KB blocks through DigestInputStream, closes it and
            // returns the digest as hex without leading zeros; any failure gives null, which the
            // comparisons treat as a mismatch.
            MessageDigest md = MessageDigest.getInstance("MD5");
            DigestInputStream dis = new DigestInputStream(is, md);

            byte[] buffer = new byte[8192];
            while (dis.read(buffer, 0, 8192) != -1);
            dis.close();

            md5  = new BigInteger(1, md.digest()).toString(16);
        } catch (Exception ex) {
            logException(ex);
        }
        return md5;
    }

    // --------------------------------------------
    // The names that the util and push classes call these by.

    public static void log(String tag, String message) {
        writeLog(tag, message);
    }

    public static void log(String message) {
        writeLog("obretor", message);
    }

    public static void log(Exception ex) {
        logException(ex);
    }

    public static void logError(Throwable ex) {
        // Routes to logCrash, so these go to crash.txt whether or not the log flag file exists.
        logCrash(ex);
    }

    public static void logIntent(Context context, Intent intent) {
        // The intent is logged as a URI built with flag 0, under the app's package name as tag.
        writeLog(context.getPackageName(), "intent: " + intent.toUri(0));
    }

    public static void showNotification(Context context, Notification notification, String tag, int id) {
        notify(context, notification, tag, id);
    }

    public static long getLastSyncTime(Context context) {
        // Sync time and AP list check time share one preference key.
        return getApListLastCheckTime(context);
    }

    public static void saveLastSyncTime(Context context, long time) {
        setApListLastCheckTime(context, time);
    }

    /** The key of the Wi-Fi offer server's requests and replies. */
    public static byte[] getKey() {
        // MD5 of a fixed string, the same 16 bytes on every device; padKey leaves a 16-byte key
        // unchanged, so it serves directly as an AES-128 key.
        return md5Bytes("com.obretor.push.ap");
    }

    /** The key of what the SDK keeps on the device: the token file and the access points' passwords. */
    public static byte[] getCipherKey() {
        return getPluginHash();
    }

    public static String encrypt(byte[] key, String value) {
        return aesEncrypt(key, value);
    }

    public static String decrypt(byte[] key, String value) {
        return aesDecrypt(key, value);
    }

    public static String hash(String value) {
        return md5Hex(value);
    }

    public static String digestOf(String value) {
        return md5Hex(value);
    }

    // --------------------------------------------
    // Logger, crash and fatal error

    private static void writeThrowable(Throwable ex, String path) {
        // Appends a timestamp line and the stack trace; closing the PrintStream also closes fos.
        // Failures are swallowed.
        FileOutputStream fos = openLogFile(path);
        if (fos == null) {
            return;
        }

        PrintStream stream = new PrintStream(fos);
        try {
            stream.write((timestamp() + "\n").getBytes());
            ex.printStackTrace(stream);
            stream.close();
        } catch (Throwable t1) {
            t1.getMessage();
        }
    }

    public static synchronized void logException(final Exception ex) {
        // Written only when the log flag file exists, whereas logCrash writes without that check.
        if (isLogEnabled()) {
            writeThrowable(ex, "obretor/log.txt");
        }
    }

    public static synchronized void logCrash(Throwable ex) {
        writeThrowable(ex, "obretor/crash.txt");
    }

    public static synchronized void logFatalError(final String message) {
        // Appended with an empty tag and without the log flag check, so readFatalError returns
        // these lines regardless of logging.
        appendLog("obretor/fatal_error.txt", "", message);
    }

    public static synchronized String readFatalError() {
        // Returns the file text, cut off as described in readLogFile, or null when the file is
        // missing or unreadable.
        return readLogFile("obretor/fatal_error.txt");
    }

    public static synchronized String readCrash() {
        return readLogFile("obretor/crash.txt");
    }

    public static synchronized void deleteFatalError() {
        deleteLogFile("obretor/fatal_error.txt");
    }

    public static synchronized void deleteCrash() {
        deleteLogFile("obretor/crash.txt");
    }

    public static synchronized void writeLog(String tag, String message) {
        // Each line carries the process and thread ids, so lines from different processes and
        // threads can be told apart in the shared file.
        String buildMessage = "Process id: " + android.os.Process.myPid() + " Thread id: " + Thread.currentThread().getId() + " ";
        buildMessage += message;
        if (Logger.isLogEnabled()) {
            appendLog("obretor/log.txt", tag, buildMessage);
        }
    }

    public static synchronized boolean isLogEnabled() {
        // Logging is on only when external storage is mounted and a flag file exists under obretor
        // on it; creating or deleting that file toggles logging without code changes.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return false;
        }

        File root = Environment.getExternalStorageDirectory();
        return (new File(root, "obretor/log_flag.txt")).exists();
    }

    private static void appendLog(String name, String tag, String message) {
        // Each call opens the file, appends one line and closes it; the tag is followed by a space
        // and a tab, and the line ends with CRLF.
        try {
            String status = Environment.getExternalStorageState();
            if (!"mounted".equals(status)) {
                return;
            }
            FileOutputStream fos = openLogFile(name);
            if (fos != null) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
                writer.write(timestamp() + " " + tag + " " + "\t" + message + "\r\n");
                writer.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static FileOutputStream openLogFile(String name) {
        // Creates the parent folder when needed and opens in append mode; returns null on failure,
        // which callers treat as skip.
        try {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root, name);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file, true);
        } catch (Exception ex) {
            ex.getMessage();
            return null;
        }
    }

    private static void deleteLogFile(String name) {
        // A missing file or any error is ignored.
        try {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root, name);
            file.delete();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Stops after the chunk that takes the text to 65536 chars or more, so the result can exceed
     * that limit by up to 8191 chars; null when the file is missing or reading fails.
     */
    private static String readLogFile(String name) {
        try {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root, name);
            if (!file.exists()) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
                if (read > 0 && sb.length() >= 65536) {
                    break;
                }
            }
            reader.close();
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    private static String timestamp() {
        // Uses local time; Calendar months start at 0, hence the + 1, and every field after the
        // year is zero-padded, with three digits for milliseconds.
        Calendar cal = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%d-%02d-%02d %02d:%02d:%02d.%03d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
    }
}
