package com.veltetor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

/**
 * The browser's settings, kept in the default shared preferences under the keys that the screens
 * write (night mode "reader_mode_night_53", no-image "NoChartPatterns", private "InPrivate", the
 * WIPE / Wipe flags of the clear-traces dialog, full screen "full_mode", orientation
 * "RotateScreenSwitch"), plus the bookmark sync state.
 */
public class AppSettings {

    public static final String PREF_NIGHT_MODE = "reader_mode_night_53";
    public static final String PREF_NO_IMAGE = "NoChartPatterns";
    public static final String PREF_PRIVATE = "InPrivate";

    /** Private browsing: nothing that the user visits or types is recorded. */
    public static boolean privateMode;

    private static AppSettings instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        privateMode = prefs.getBoolean(PREF_PRIVATE, false);
    }

    public static void init(Context context) {
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public static void setPrivateMode(boolean enabled) {
        privateMode = enabled;
    }

    public static boolean isNoImageMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_NO_IMAGE, false);
    }

    /** Full screen ("full_mode") and the orientation setting, for any of the app's screens. */
    public static void applyWindowSettings(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("full_mode", false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        String orientation = prefs.getString("RotateScreenSwitch", "0");
        if ("1".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("2".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public boolean isNightMode() {
        return prefs.getBoolean(PREF_NIGHT_MODE, false);
    }

    public boolean isNightModeEnabled() {
        return isNightMode();
    }

    public void setNightMode(boolean enabled) {
        prefs.edit().putBoolean(PREF_NIGHT_MODE, enabled).commit();
    }

    public boolean isNoImageMode() {
        return isNoImageMode(context);
    }

    public boolean isFlagEnabled() {
        return prefs.getBoolean("flag_enabled", false);
    }

    public boolean isWipeCookies() {
        return prefs.getBoolean("WIPECookies", true);
    }

    public boolean isWipeWebViewCache() {
        return prefs.getBoolean("WIPEWebViewCache", true);
    }

    public boolean isWipeHistory() {
        return prefs.getBoolean("WipeHistory", true);
    }

    public boolean isWipeSearch() {
        return prefs.getBoolean("WipeSearch", true);
    }

    public boolean isWipeInputHistory() {
        return prefs.getBoolean("WIPEInputHistory", true);
    }

    /** The WebView's cache, on disk and in memory; from any thread (a WebView is made on the main one). */
    public void clearCache() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new WebView(context).clearCache(true);
            }
        });
    }

    /** Saved form data and HTTP logins. */
    public void clearCacheData() {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    /** The bookmark folder that sync keeps this device's bookmarks in ("10000": none yet). */
    public String getFolderId() {
        return prefs.getString("sync_folder_id", "10000");
    }

    public String getFolderPath() {
        return prefs.getString("sync_folder_path", "手机收藏");
    }

    public long getLastInitTime() {
        return prefs.getLong("sync_last_init_time", 0);
    }

    public void setLastSyncTime(long time) {
        prefs.edit().putLong("sync_last_time", time).commit();
    }

    /** The server's answer for the folder: its id and path, "id\tpath". */
    public void setSyncData(String data) {
        String[] folder = data.split("\t", 2);
        prefs.edit().putString("sync_data", data).putString("sync_folder_id", folder[0])
                .putString("sync_folder_path", folder.length > 1 ? folder[1] : getFolderPath())
                .putLong("sync_last_init_time", System.currentTimeMillis()).commit();
    }
}
