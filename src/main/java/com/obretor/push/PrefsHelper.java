package com.obretor.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

/** The SDK's settings, in the preferences file com.obretor.push.setting. */
public final class PrefsHelper {

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.obretor.push.setting", Context.MODE_PRIVATE);
	}

	public static String encodeAppList(List<String> apps) {
		return apps == null ? null : TextUtils.join(",", apps);
	}

	/** The version of a stat plug-in downloaded from the server; 0 when there is none. */
	public static int getPluginVersion(Context context) {
		return prefs(context).getInt("plugin_version", 0);
	}

	public static String getPluginPath(Context context) {
		return prefs(context).getString("plugin_path", null);
	}

	public static String getEncryptedPluginMd5(Context context) {
		return prefs(context).getString("plugin_md5", null);
	}

	/** How far the device's clock is behind the NTP server's, in ms. */
	public static long getTimeOffset(Context context) {
		return prefs(context).getLong("time_offset", 0);
	}

	/** The day (yyyyMMdd) of the last NTP sync. */
	public static String getLastSyncDay(Context context) {
		return prefs(context).getString("last_sync_day", null);
	}

	public static void setTimeSync(Context context, long offset, String day) {
		prefs(context).edit().putLong("time_offset", offset).putString("last_sync_day", day).commit();
	}
}
