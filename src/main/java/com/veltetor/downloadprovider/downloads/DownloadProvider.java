package com.veltetor.downloadprovider.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The download rows at content://com.browsermini.downloadprovider/my_downloads[/id], in SQLite.
 * A row that becomes pending wakes DownloadService, which fetches it.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uri TEXT, title TEXT, mimetype TEXT, headers TEXT, _data TEXT,"
                        + " notificationpackage TEXT, status INTEGER, visibility INTEGER,"
                        + " total_bytes INTEGER, current_bytes INTEGER, lastmod INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), DownloadContract.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("status", DownloadContract.STATUS_PENDING);
        row.put("current_bytes", 0);
        row.put("total_bytes", -1);
        row.put("lastmod", System.currentTimeMillis());
        if (!row.containsKey("visibility")) {
            row.put("visibility", 1);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        changed(true);
        return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("visibility")) {
            row.put("lastmod", System.currentTimeMillis());
        }
        int count = helper.getWritableDatabase().update(TABLE, row, where(uri, selection),
                args(uri, selectionArgs));
        if (count > 0) {
            changed(Integer.valueOf(DownloadContract.STATUS_PENDING).equals(values.getAsInteger("status")));
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection),
                args(uri, selectionArgs));
        if (count > 0) {
            changed(false);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (isItem(uri) ? "item" : "dir") + "/download";
    }

    private void changed(boolean wakeService) {
        Context context = getContext();
        context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
        if (wakeService) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        return "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }
}
