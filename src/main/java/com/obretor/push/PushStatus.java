package com.obretor.push;

import android.content.Context;

/** Whether the user lets pushes through (suspendPush / resumePush). */
public final class PushStatus {

	public static boolean isPushEnabled(Context context) {
		return context != null && PrefsHelper.prefs(context).getBoolean("push_enabled", true);
	}

	static void setPushEnabled(Context context, boolean enabled) {
		PrefsHelper.prefs(context).edit().putBoolean("push_enabled", enabled).commit();
	}
}
