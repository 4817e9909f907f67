/*
 * Stores and reads the URLs typed by the user in the UrlEnter_InputRecord table of the shared
 * BrowserDatabaseHelper database. initTables is the static entry the helper calls to create the
 * table and its unique index on Url. The write methods open the writable database, make one change
 * inside a transaction and close it again. Because Url is unique and inserts use replace, entering
 * a known URL again replaces its row with a new _id and Date. The query methods take an open
 * database from the caller, who owns and must close the returned Cursor.
 */
package com.veltetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 网址输入数据库
 */
public class UrlEnterInputDatabaseOperator
{
	/**
	 * closeHelper sets this to null, and later database calls on this instance then reach a null
	 * helper.
	 */
	private BrowserDatabaseHelper helper;

	public UrlEnterInputDatabaseOperator(Context context)
	{
		this.helper = BrowserDatabaseHelper.getInstance(context);
	}

	public static void initTables(SQLiteDatabase db)
	{
		createTables(db);
	}

	private static void createTables(SQLiteDatabase db)
	{
		try
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS UrlEnter_InputRecord(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT, Url TEXT, Date DATETIME DEFAULT CURRENT_TIMESTAMP, typeId TEXT);");
			// The unique index lets replace in insertRecord overwrite the row for the same URL.
			// Both statements share one try, so if the index already exists the exception is only
			// logged.
			db.execSQL("CREATE UNIQUE INDEX unique_index_url ON UrlEnter_InputRecord (Url)");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized BrowserDatabaseHelper getHelper()
	{
		return helper;
	}

	public void closeHelper()
	{
		if (helper != null)
		{
			helper.close();
			helper = null;
		}
	}

	public synchronized long insertRecord(String date, String title, String url, String typeId)
	{
		ContentValues values = new ContentValues();
		// Null arguments are left out of the values so the column takes its default; an omitted
		// date makes Date default to CURRENT_TIMESTAMP.
		if (title != null)
		{
			values.put("Title", title);
		}
		if (url != null)
		{
			values.put("Url", url);
		}
		if (typeId != null)
		{
			values.put("typeId", typeId);
		}
		if (date != null)
		{
			values.put("Date", date);
		}
		SQLiteDatabase db = null;
		try
		{
			db = getHelper().getWritableDatabase();
			if (db != null && db.isOpen())
			{
				db.beginTransaction();
				// replace deletes any row with the same Url and inserts the new one, returning the
				// new row id or -1 on failure.
				long result = db.replace("UrlEnter_InputRecord", null, values);
				db.setTransactionSuccessful();
				return result;
			}
			// -1 here means the database could not be opened.
			return -1;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Ends the transaction, committing only if setTransactionSuccessful ran, then
				// closes the database; this also runs after the return inside the try.
				if (db != null && db.isOpen())
				{
					db.endTransaction();
					db.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Reached only after one of the caught exceptions, so 0 marks that failure apart from the
		// -1 results.
		return 0;
	}

	public long insertRecord(UrlEnterRecord record)
	{
		if (record != null)
		{
			// A null record returns -1, the same value as an unopened database.
			return insertRecord(record.date, record.title, record.url, record.typeId);
		}
		else
		{
			return -1;
		}
	}

	/**
	 * 查询最近20条输入记录
	 */
	public Cursor queryRecent(SQLiteDatabase db)
	{
		// At most 20 rows, newest Date first.
		return db.rawQuery("select * from UrlEnter_InputRecord order by Date desc limit 20", null);
	}

	/**
	 * 查询typeId为0的最近30条记录
	 */
	public Cursor queryDefaultType(SQLiteDatabase db)
	{
		// typeId is a TEXT column, so SQLite applies text affinity to the literal 0 and a stored
		// '0' matches.
		return db.rawQuery("select * from UrlEnter_InputRecord where typeId=0 order by Date desc limit 30", null);
	}

	public synchronized int deleteAll()
	{
		SQLiteDatabase db = getHelper().getWritableDatabase();
		int result = 0;
		try
		{
			db.beginTransaction();
			// A null where clause deletes every row; delete returns how many were removed.
			result = db.delete("UrlEnter_InputRecord",
					null,
					null);
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (db != null)
			{
				db.close();
			}
		}
		return result;
	}

	public synchronized int deleteAllRows()
	{
		int result = 0;
		SQLiteDatabase db = getHelper().getWritableDatabase();
		try
		{
			db.beginTransaction();
			// An empty where string also deletes every row, so this does what deleteAll does but
			// catches any exception type.
			result = db.delete("UrlEnter_InputRecord",
					"",
					null);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (db != null)
			{
				db.close();
			}
		}
		return result;
	}

	/**
	 * 删除数据库中最早的记录
	 *
	 * @param count 要删除的条数
	 */
	public synchronized void deleteOldest(int count)
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		try
		{
			db = getHelper().getWritableDatabase();
			db.beginTransaction();
			// Removes the count rows with the earliest Date; e.g. count 5 on 25 rows leaves the 20
			// newest. Count 0 removes nothing, and a negative LIMIT means no bound in SQLite, so
			// every row goes.
			db.execSQL("delete from UrlEnter_InputRecord where _id in (select _id from UrlEnter_InputRecord order by Date limit "
					+ count + ")");
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
				db.close();
			}
			if (c != null)
			{
				c.close();
			}
		}
	}

	public synchronized int deleteById(String id)
	{
		SQLiteDatabase db = null;
		int result = 0;
		// The id is bound as a string; INTEGER affinity on _id converts a numeric string such as
		// "7" so it matches.
		String where = "_id == ?";
		try
		{
			db = getHelper().getWritableDatabase();
			db.beginTransaction();
			result = db.delete("UrlEnter_InputRecord", where, new String[]{id});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Any failure returns 0, the same as when no row had that id.
			result = 0;
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}

	public synchronized int getRecordCount()
	{
		int result = 0;
		SQLiteDatabase db = getHelper().getWritableDatabase();
		if (db != null && db.isOpen())
		{
			try
			{
				// Counts rows by fetching the Url column of every row and reading the cursor size.
				Cursor c = db.query("UrlEnter_InputRecord",
						new String[]{"Url"},
						null,
						null,
						null,
						null,
						null);
				if (c != null)
				{
					result = c.getCount();
					c.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				db.close();
			}
		}
		return result;
	}

	/**
	 * Plain holder for insertRecord; any null field is left out of the stored row.
	 */
	public static class UrlEnterRecord
	{
		public String date;
		public String typeId;
		public String url;
		public String title;
	}
}
