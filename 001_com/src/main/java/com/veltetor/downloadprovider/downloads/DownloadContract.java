package com.veltetor.downloadprovider.downloads;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Download provider URI. DEFAULT_URI is the same value.
 */
final public class DownloadContract implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.browsermini.downloadprovider/my_downloads");

	public static final Uri DEFAULT_URI = CONTENT_URI;

	/**
	 * Status 400-599.
	 */
	public static boolean isErrorStatus(int value) {
		return value >= 400 && value < 600;
	}

	/**
	 * Success is 2xx. Errors are 400-599.
	 */
	public static boolean isFinishedStatus(int value) {
		return (value >= 200 && value < 300) || (value >= 400 && value < 600);
	}

}
