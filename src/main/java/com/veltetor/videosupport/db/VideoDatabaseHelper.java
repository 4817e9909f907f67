/*
 * Creates and upgrades the video.db schema: a history table with a unique key on page URL, name
 * and video type, a trigger capping it at 500 rows, and a table of named script blobs.
 */
package com.veltetor.videosupport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 3;
	public static final String VIDEO_SUPPORT_DB_NAME = "video.db"; // app database
	public VideoDatabaseHelper(Context context) {
		super(context,VIDEO_SUPPORT_DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists video_history"
				+ "(_id INTEGER PRIMARY KEY autoincrement, "
				+ "page_url TEXT, name VARCHAR(200) NOT NULL , playtime INTEGER, "
				+ "duration INTEGER, video_index INTEGER, video_type INTEGER, update_time TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')))");
		// Dropping first lets onCreate run again from onUpgrade without the index creation failing
		// on an index that already exists.
		db.execSQL("DROP INDEX IF EXISTS uid_history");
		db.execSQL("CREATE UNIQUE INDEX [uid_history] ON [video_history] ([page_url], [name], [video_type])");
		// After an insert that pushes the count above 500, deletes every row past the 500 highest
		// _id values; with 501 rows, the row with the lowest _id goes.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS app_replace AFTER INSERT ON video_history when " +
				"(select count(name) from video_history)>500  " +
				"BEGIN  delete from video_history where (_id in " +
				"(select _id from video_history order by _id desc limit (select count(_id) from video_history) offset 500)); END ");

		db.execSQL("create table if not exists video_js" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) , siteScope VARCHAR(50) , version VARCHAR(10), js BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Since VERSION is 3, every upgrade drops the history; video_js survives because onCreate
		// only creates tables that are missing.
		if (oldVersion <= 3) {
			db.execSQL("DROP TABLE IF EXISTS video_history");
		}
		onCreate(db);
	}

}
