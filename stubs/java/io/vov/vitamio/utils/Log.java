/*
 * Stand-in for io.vov.vitamio.utils.Log of the Vitamio video engine SDK: its printf-style log,
 * written to android.util.Log under the tag "Vitamio".
 */
package io.vov.vitamio.utils;

public class Log {
	private static final String TAG = "Vitamio";

	public static void e(String format, Object... args) {
		android.util.Log.e(TAG, String.format(format, args));
	}

	public static void d(String format, Object... args) {
		android.util.Log.d(TAG, String.format(format, args));
	}

	public static void v(String format, Object... args) {
		android.util.Log.v(TAG, String.format(format, args));
	}
}
