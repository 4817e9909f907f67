package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvivia.log.LaunchDataManager;

public final class CommonUtil {
    public static boolean canSendData(Context context) {
        return isNetworkAvailable(context);
    }

    /** A statistics parameter (app_key, project_name, UMENG_CHANNEL) from the manifest's meta-data. */
    public static String getDefaultParam(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The day a first start or activate report, or a daily activate report, was taken. */
    public static void updateSendRecord(Context context) {
        saveToday(context, "send_record");
    }

    /** The day a daily start report was taken. */
    public static void updateStartRecord(Context context) {
        saveToday(context, "start_record");
    }

    /** The day a daily activate report was taken. */
    public static void updateActivateRecord(Context context) {
        saveToday(context, "activate_record");
    }

    private static void saveToday(Context context, String key) {
        PrefsUtil.getDefaultPrefs(context).edit()
                .putString(key, LaunchDataManager.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd")).commit();
    }
}
