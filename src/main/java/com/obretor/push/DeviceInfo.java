package com.obretor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.obretor.core.Logger;
import com.obretor.push.model.ProfileData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * What the push SDK knows of this device: the identity the server gave it, the apps registered
 * on it (one of them, the host, runs the push service) and where it is.
 */
public final class DeviceInfo {
	private static Context context;

	public static void init(Context context) {
		DeviceInfo.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	private static SharedPreferences prefs() {
		return PrefsHelper.prefs(context);
	}

	public static long getToken() {
		return prefs().getLong("token", 0);
	}

	public static long getUserId() {
		return prefs().getLong("user_id", 0);
	}

	public static String getSessionKey() {
		return prefs().getString("session_key", null);
	}

	/** Keeps the identity the server handed out; (0, 0, null) forgets it, so the next link registers. */
	public static void saveRegistration(long token, long userId, String sessionKey) {
		prefs().edit().putLong("token", token).putLong("user_id", userId).putString("session_key", sessionKey).commit();
	}

	public static String getHostPackage() {
		return prefs().getString("host_package", null);
	}

	public static void setHostPackage(String packageName) {
		prefs().edit().putString("host_package", packageName).commit();
	}

	public static String getHostKey() {
		return getHostPackage();
	}

	public static HostRecord findHost(String key) {
		return findHostRecord(key);
	}

	public static HostRecord findHostRecord(String packageName) {
		return findIn(getHostRecords(), packageName);
	}

	/** The host app's channel (its appKey). */
	public static String getChannel() {
		HostRecord host = findHostRecord(getHostPackage());
		return host == null ? null : host.appKey;
	}

	public static String getAppSecret() {
		HostRecord host = findHostRecord(getHostPackage());
		return host == null ? null : host.appSecret;
	}

	public static List<HostRecord> getHostRecords() {
		List<HostRecord> records = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(prefs().getString("hosts", "[]"));
			for (int i = 0; i < array.length(); i++) {
				HostRecord record = new HostRecord();
				record.fromJson(array.getJSONObject(i));
				records.add(record);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return records;
	}

	/** Adds the record, in place of any earlier one of its app. */
	public static void addHostRecord(HostRecord record) {
		removeHostRecord(record.packageName);
		List<HostRecord> records = getHostRecords();
		records.add(record);
		saveHostRecords(records);
	}

	public static void removeHostRecord(String packageName) {
		List<HostRecord> records = getHostRecords();
		records.remove(findIn(records, packageName));
		saveHostRecords(records);
	}

	private static HostRecord findIn(List<HostRecord> records, String packageName) {
		for (HostRecord record : records) {
			if (record.packageName.equals(packageName)) {
				return record;
			}
		}
		return null;
	}

	private static void saveHostRecords(List<HostRecord> records) {
		JSONArray array = new JSONArray();
		for (HostRecord record : records) {
			array.put(record.toJsonObject());
		}
		prefs().edit().putString("hosts", array.toString()).commit();
	}

	/** The packages of the registered apps. */
	public static List<String> getAppList() {
		List<String> apps = new ArrayList<>();
		for (HostRecord record : getHostRecords()) {
			apps.add(record.packageName);
		}
		return apps;
	}

	public static ProfileData getProfile() {
		String json = prefs().getString("profile", null);
		if (json == null) {
			return null;
		}
		ProfileData profile = new ProfileData();
		profile.parse(json);
		return profile;
	}

	public static void setProfile(ProfileData profile) {
		prefs().edit().putString("profile", profile.toJson()).putLong("last_report_time", System.currentTimeMillis()).commit();
	}

	public static long getLastReportTime() {
		return prefs().getLong("last_report_time", 0);
	}

	public static double getLatitude() {
		return prefs().getFloat("latitude", 0);
	}

	public static double getLongitude() {
		return prefs().getFloat("longitude", 0);
	}
}
