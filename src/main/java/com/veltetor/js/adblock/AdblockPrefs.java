package com.veltetor.js.adblock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltetor.Browser;

/**
 * Ad blocking's settings and counters, in the default preferences: blocking on/off, the notice
 * on/off, the rule files' versions, and the blocked counts ("single_calculate" for the current
 * page, "all_calculate" in all).
 */
public class AdblockPrefs {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Browser.getApplication());
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setInt(int value, String key) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void resetInt(String key) {
        setInt(0, key);
    }

    public static boolean isAdblockEnabled() {
        return prefs().getBoolean("adblock_enabled", true);
    }

    public static void setAdblockEnabled(boolean enabled) {
        prefs().edit().putBoolean("adblock_enabled", enabled).commit();
    }

    public static boolean isNoticeEnabled() {
        return prefs().getBoolean("adblock_notice_enabled", true);
    }

    public static void setNoticeEnabled(boolean enabled) {
        prefs().edit().putBoolean("adblock_notice_enabled", enabled).commit();
    }

    public static void setAbpVersion(String version) {
        prefs().edit().putString("adblock_abp_version", version).commit();
    }

    public static void setExVersion(String version) {
        prefs().edit().putString("adblock_ex_version", version).commit();
    }

    public static void setWhitelistVersion(String version) {
        prefs().edit().putString("adblock_whitelist_version", version).commit();
    }
}
