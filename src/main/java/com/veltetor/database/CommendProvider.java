package com.veltetor.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.veltetor.commwebsite.CommendContract;

/**
 * The quick links at content://com.browsermini.commend.provider/commendtable (CommendContract),
 * in CommendDatabaseHelper's table.
 */
public class CommendProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        // Asked for each time: FastLinkManager closes the helper's database after its own query.
        return CommendDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query("commendtable", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CommendContract.contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/commendtable";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert("commendtable", null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(CommendContract.contentUri, null);
        return ContentUris.withAppendedId(CommendContract.contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete("commendtable", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CommendContract.contentUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update("commendtable", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CommendContract.contentUri, null);
        return count;
    }
}
