/*
 * Opens the SQLite database that stores launch records, created lazily as a process-wide
 * singleton. A fresh install and any version change both end with the same TJLaunchInfoColumns
 * table. In that table tj_session must be unique and non-null, and the other data columns are text
 * defaulting to 0.
 */
package com.pelvivia.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "tj2345.db";
	private static final int DB_VERSION = 5;
	private static DatabaseHelper instance;
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so concurrent first calls build one helper; the Context from the first call is
	 * the one kept, and later arguments are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseHelper(c);
		}
		return instance;
	}

	/**
	 * 首次安装时创建数据库
	 */
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		final String create_launch_info = "CREATE TABLE IF NOT EXISTS TJLaunchInfoColumns("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"tj_start text default 0, "
				+"tj_start_sended text default 0, "
				+"tj_end text default 0, "
				+"tj_session text NOT NULL UNIQUE, "
				+"tj_total_time text default 0"
				+")";
		db.execSQL(create_launch_info);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version change drops the table, so stored launch records are lost and the schema is
		// rebuilt from scratch.
		db.execSQL("DROP TABLE IF EXISTS TJLaunchInfoColumns");
		final String create_launch_info = "CREATE TABLE IF NOT EXISTS TJLaunchInfoColumns("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"tj_start text default 0, "
				+"tj_start_sended text default 0, "
				+"tj_end text default 0, "
				+"tj_session text NOT NULL UNIQUE, "
				+"tj_total_time text default 0"
				+")";
		db.execSQL(create_launch_info);
	}
}
