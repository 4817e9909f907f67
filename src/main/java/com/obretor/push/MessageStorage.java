package com.obretor.push;

import android.content.Context;
import android.content.SharedPreferences;

/** Messages kept for client apps, each app's under its HostRecord.storageKey. */
public final class MessageStorage {
	private static MessageStorage instance;
	private final SharedPreferences prefs;

	private MessageStorage(Context context) {
		prefs = context.getSharedPreferences("com.obretor.push.messages", Context.MODE_PRIVATE);
	}

	public static synchronized MessageStorage getInstance() {
		if (instance == null) {
			instance = new MessageStorage(DeviceInfo.getContext());
		}
		return instance;
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
