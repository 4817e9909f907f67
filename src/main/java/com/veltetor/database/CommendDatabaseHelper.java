/*
 * Opens an SQLite database at version 24 holding one table of site entries with flags, index and
 * page columns. getInstance caches a single helper for the file named there, while the public
 * two-argument constructor opens any named file with the same schema. Any version change drops the
 * table and recreates it empty, so stored rows do not survive an upgrade.
 */
package com.veltetor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommendDatabaseHelper extends SQLiteOpenHelper
{
	private static CommendDatabaseHelper instance = null;

	private CommendDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
								  int version)
	{
		super(context, name, factory, version);
	}

	public CommendDatabaseHelper(Context context, String name)
	{
		// Every helper built by name gets schema version 24.
		this(context, name, 24);
	}

	private CommendDatabaseHelper(Context context, String name, int version)
	{
		this(context, name, null, version);
	}

	public static synchronized CommendDatabaseHelper getInstance(Context context)
	{
		if (instance == null)
		{
			// The caller's context is stored as given, so the cached helper keeps whatever context
			// the first caller supplied.
			instance = new CommendDatabaseHelper(context,
					"DCBrowser_Data_db");
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS commendtable(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(30),title varchar(50),link varchar(100) ,icon varchar(30) ,isDelAbled INTEGER ,isDeskTop INTEGER ,isDeledByUser INTEGER ,siteIndex INTEGER,isAddByUser INTEGER ,page INTEGER,isNew INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Dropping first discards all rows, so the IF NOT EXISTS in onCreate then always creates a
		// fresh, empty table.
		db.execSQL("DROP TABLE IF EXISTS commendtable");
		onCreate(db);
	}
}
