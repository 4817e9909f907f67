/*
 * Stand-in for io.vov.vitamio.utils.StringUtils of the Vitamio video engine SDK: the two helpers
 * the player calls.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
