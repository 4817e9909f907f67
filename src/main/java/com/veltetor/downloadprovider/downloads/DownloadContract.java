/*
 * Holds the download provider URI and the integer status codes stored in download rows, plus two
 * range checks that sort a status into error or finished.
 */
package com.veltetor.downloadprovider.downloads;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Download provider URI. DEFAULT_URI is the same value.
 */
final public class DownloadContract implements BaseColumns {

	/**
	 * A single row is addressed by appending its id to this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.browsermini.downloadprovider/my_downloads");

	public static final Uri DEFAULT_URI = CONTENT_URI;

	/** Raw statuses of a download row: waiting, running, paused (193-196), done, failed (4xx). */
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	/**
	 * Codes 193 to 196 are shown as paused in the notification.
	 */
	public static final int STATUS_PAUSED_BY_APP = 193;
	public static final int STATUS_WAITING_TO_RETRY = 194;
	public static final int STATUS_WAITING_FOR_NETWORK = 195;
	public static final int STATUS_QUEUED_FOR_WIFI = 196;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_FILE_ALREADY_EXISTS = 488;
	public static final int STATUS_CANNOT_RESUME = 489;
	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	public static final int STATUS_HTTP_DATA_ERROR = 495;
	public static final int STATUS_INSUFFICIENT_SPACE = 498;
	public static final int STATUS_DEVICE_NOT_FOUND = 499;

	/**
	 * Status 400-599.
	 */
	public static boolean isErrorStatus(int value) {
		// 400 gives true and 600 gives false, so codes 488 to 499 all count as errors.
		return value >= 400 && value < 600;
	}

	/**
	 * Success is 2xx. Errors are 400-599.
	 */
	public static boolean isFinishedStatus(int value) {
		// Codes 190 and 192 give false and 200 gives true, so only pending and running rows fall
		// outside.
		return (value >= 200 && value < 300) || (value >= 400 && value < 600);
	}

}
