/*
 * Persists video playback history and named JavaScript snippets in the SQLite database opened by
 * VideoDatabaseHelper. Every method opens a writable database, runs its statements, catches and
 * prints any exception, and closes the database in finally, so no connection is held between
 * calls. History rows are matched on page URL, name and video type. Script rows are looked up by
 * name or by a substring of their site scope. Script writes can also be queued as
 * InsertVideoJsTask runnables on the shared static executor.
 */
package com.veltetor.videosupport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltetor.util.Logger;
import com.veltetor.videosupport.model.VideoJSMoudle;
import com.veltetor.videosupport.model.VideoItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoDao {

	private VideoDatabaseHelper dbHelper;
	private Context context;
	/**
	 * Upper bound on kept history rows, spliced as text into the trim statement in saveVideoItem.
	 */
	private String maxRows = "500";
	private static ThreadPoolExecutor executor = null;
	
	public static ThreadPoolExecutor getExecutor(){
		if(executor == null){
			LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
			// With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never starts more than
			// its core thread, so queued tasks run one at a time despite the maximum of 5.
			executor = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS, workQueue);
		}
		return executor;
	}

	public VideoDao(Context context) {
		dbHelper = new VideoDatabaseHelper(context);
		this.context = context;
	}

	/**
	 * Removes the history entry for a page URL and video name; matching zero rows still returns
	 * true, and only an exception or a -1 result yields false.
	 */
	public boolean deleteHistory(String url, String name) {
		boolean isSucess = true;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			int result = db.delete("video_history", "page_url=? and name=?",
					new String[] { url, name });
			if (result == -1) {
				isSucess = false;
			}
		} catch (Exception e) {
			isSucess = false;
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSucess;
	}


	public boolean saveVideoItem(VideoItem videoItem) {
		boolean isSuccess = false;

		if (videoItem != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("name", videoItem.getName());
				cv.put("playtime", videoItem.getPosition());
				cv.put("duration", videoItem.getSize());
				cv.put("page_url", videoItem.getPath());
				cv.put("video_type", videoItem.getWidth());
				cv.put("video_index", videoItem.getHeight()); //videoItem的height代表index
				// Because of the unique index on page_url, name and video_type, REPLACE deletes
				// any existing row for the same video and inserts a fresh one, which gets a new
				// _id and a new default update_time.
				long result = db.replace("video_history", null, cv);
				if(result != -1) {
					isSuccess = true;
				}
				// Keeps only the newest maxRows rows by update_time; with 501 rows, the one with
				// the oldest update_time is removed. A failure here leaves isSuccess as the
				// replace already set it.
				db.execSQL(String.format("delete from %s where %s not in (select %s from %s order by %s desc limit %s)", "video_history", "_id", "_id", "video_history", "update_time", maxRows));
			} catch (Exception e) {
				e.printStackTrace();			
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Fills in the saved playtime, index and duration for the item whose path, name and width
	 * match a history row; the same object is returned, unchanged if no row matches or the query
	 * throws.
	 */
	public VideoItem loadVideoItem(VideoItem item) {
		if (item == null) {
			return null;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String pageUrl = item.getPath();

			Cursor cursor = db.query("video_history", null,
					"page_url=? and name=? and video_type=?",
					new String[] { pageUrl, item.getName(),
							String.valueOf(item.getWidth()) }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int position = cursor.getInt(cursor.getColumnIndex("playtime"));
				item.setPosition(position);
				int index = cursor.getInt(cursor.getColumnIndex("video_index"));
				item.setHeight(index);
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));
				item.setSize(duration);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return item;
	}
	
	/**
	 * Runnable for the shared executor that writes one script row off the calling thread through a
	 * new VideoDao.
	 */
	public static class InsertVideoJsTask implements Runnable{
		
		private Context context;
		private ContentValues values;
		public InsertVideoJsTask(Context context, ContentValues values){
			this.context = context;
			this.values = values;
		}

		@Override
		public void run() {
			new VideoDao(context).saveVideoJs(values);
		}
		
	}
	
	/**
	 * Deleting any row with the same name before inserting keeps at most one row per name for
	 * writes made here; returns false if the insert fails or anything throws.
	 */
	public boolean saveVideoJs(ContentValues values){
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String deleteWhere = "name=?";
			db.delete("video_js", deleteWhere, new String[]{values.getAsString("name")});
			long result = db.insert("video_js", null, values);
			if (result == -1) {
				isSuccess = false;
			}
			Logger.logDebug("VideoSupport", "VideoDao - insertOrUpdateVideoJSData : " + values.toString());
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Returns all script rows keyed by name, with the js blob decoded using the platform default
	 * charset; a duplicate name keeps the last row read, and an exception yields whatever was
	 * collected so far.
	 */
	public Map<String, VideoJSMoudle> getAllVideoJs(){
		SQLiteDatabase db = null;
		Map<String, VideoJSMoudle> result = new HashMap<String, VideoJSMoudle>();
		Cursor cursor = null;
		String[] columns = new String[] {"name", "js", "version"};
		try{
			db = dbHelper.getWritableDatabase();
			cursor = db.query("video_js", new String[]{}, null, null, null, null, null);
			cursor.moveToFirst();
			VideoJSMoudle model;
			while (!cursor.isAfterLast()) {
				model = new VideoJSMoudle();
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String js = new String(cursor.getBlob(cursor.getColumnIndex("js")));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				model.name = name;
				model.js = js;
				model.version = version;
				result.put(model.name, model);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null) {
				cursor.close();
			}
			if(db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns the js of the last row with this name, or null when none exists; getJsContent runs
	 * the same query.
	 */
	public String getJsByName(String name) {
		SQLiteDatabase db = null;
		String result = null;
		try {
			db = dbHelper.getWritableDatabase();
			Cursor c = db.query("video_js", new String[]{"js"}, "name = ?", new String[]{name}, null, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result = new String(c.getBlob(0));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public String getVersionByScope(String scope) {
		SQLiteDatabase db = null;
		String result = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The scope is wrapped in % wildcards, so it matches any siteScope containing it, and
			// only the first matching row's version is returned.
			Cursor c = db.query("video_js", new String[]{"version"}, "siteScope like ?", new String[]{"%"+scope+"%"}, null, null, null);
			if(c.moveToFirst()) {
				result = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	/**
	 * Like getVersionByScope, but returns the name column of the first row whose siteScope
	 * contains the scope.
	 */
	public String getNameByScope(String scope) {
		SQLiteDatabase db = null;
		String result = null;
		try {
			db = dbHelper.getWritableDatabase();
			Cursor c = db.query("video_js", new String[]{"name"}, "siteScope like ?", new String[]{"%"+scope+"%"}, null, null, null);
			if(c.moveToFirst()) {
				result = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public String getJsContent(String name) {
		SQLiteDatabase db = null;
		String result = null;
		try {
			db = dbHelper.getWritableDatabase();
			Cursor c = db.query("video_js", new String[]{"js"}, "name = ?", new String[]{name}, null, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result = new String(c.getBlob(0));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	/**
	 * Returns the version of the last row with this name, or null if there is none or the query
	 * throws.
	 */
	public String getVersionByName(String name) {
		SQLiteDatabase db = null;
		String version = null;
		try {
			db = dbHelper.getWritableDatabase();
			Cursor c = db.query("video_js", new String[]{"version"}, "name = ?", new String[]{name}, null, null, null);
			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					version = c.getString(0);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return version;
	}

}
