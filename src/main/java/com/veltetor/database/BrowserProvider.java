package com.veltetor.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.compat.BrowserContract;

import java.util.ArrayList;

/**
 * The browser's data at content://com.browsermini_phone (BrowserContract): bookmarks (and their
 * folders), history, searches and the combined history view, in BrowserDatabaseHelper's database.
 */
public class BrowserProvider extends ContentProvider {

    private static final int BOOKMARKS = 1, BOOKMARKS_ID = 2, FOLDERS = 3, HISTORY = 4,
            HISTORY_ID = 5, SEARCHES = 6, COMBINED = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = BrowserContract.contentUri.getAuthority();
        MATCHER.addURI(authority, "bookmarks", BOOKMARKS);
        MATCHER.addURI(authority, "bookmarks/folder", FOLDERS);
        MATCHER.addURI(authority, "bookmarks/#", BOOKMARKS_ID);
        MATCHER.addURI(authority, "history", HISTORY);
        MATCHER.addURI(authority, "history/#", HISTORY_ID);
        MATCHER.addURI(authority, "searches", SEARCHES);
        MATCHER.addURI(authority, "combined", COMBINED);
    }

    static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " folder INTEGER NOT NULL DEFAULT 0, parent INTEGER, position INTEGER NOT NULL DEFAULT 0,"
                + " sort INTEGER, to_index TEXT, favicon BLOB, thumbnail BLOB, touch_icon BLOB,"
                + " sourceid INTEGER, dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " sync3 TEXT, sync4 TEXT, sync5 TEXT, created INTEGER, modified INTEGER, account_name TEXT)");
        db.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT NOT NULL,"
                + " date INTEGER, visits INTEGER NOT NULL DEFAULT 0, favicon BLOB)");
        db.execSQL("CREATE TABLE searches(_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT, date INTEGER)");
        db.execSQL("CREATE VIEW combined AS SELECT h._id AS _id, h.url AS url, h.title AS title, h.date AS date,"
                + " h.visits AS visits, h.favicon AS favicon, EXISTS(SELECT 1 FROM bookmarks b WHERE b.url = h.url"
                + " AND b.deleted = 0 AND b.folder = 0) AS bookmark FROM history h");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        // Asked for each time: the search screens reset the helper when they close.
        return BrowserDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        switch (match) {
            case HISTORY:
            case HISTORY_ID:
                return "history";
            case SEARCHES:
                return "searches";
            case COMBINED:
                return "combined";
            default:
                return "bookmarks";
        }
    }

    /** The caller's selection, narrowed to the row of an id URI or to the folders. */
    private static String where(int match, String selection) {
        String narrow = match == BOOKMARKS_ID || match == HISTORY_ID ? "_id = ?"
                : match == FOLDERS ? "folder = 1" : null;
        if (narrow == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? narrow : narrow + " AND (" + selection + ")";
    }

    /** The row id of an id URI goes first, for the "_id = ?" that where() puts first. */
    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != BOOKMARKS_ID && match != HISTORY_ID) {
            return selectionArgs;
        }
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[length + 1];
        args[0] = uri.getLastPathSegment();
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        Cursor cursor = db().query(table(match), projection, where(match, selection), args(uri, match, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), BrowserContract.contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        String type = match == BOOKMARKS_ID || match == HISTORY_ID ? "vnd.android.cursor.item/"
                : "vnd.android.cursor.dir/";
        return type + table(match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        SQLiteDatabase db = db();
        values = new ContentValues(values);
        long id;
        if (match == HISTORY) {
            // A page visited again keeps its row: newer date and title, one more visit.
            id = visitAgain(db, values);
            if (id < 0) {
                if (!values.containsKey("visits")) {
                    values.put("visits", 1);
                }
                id = db.insertOrThrow("history", null, values);
            }
        } else if (match == BOOKMARKS || match == FOLDERS) {
            if (match == FOLDERS) {
                values.put("folder", 1);
            }
            if (!values.containsKey("account_name")) {
                // Filed under the signed-in user, as the bookmark lists select them.
                values.put("account_name", AccountManager.getAuthHost());
            }
            if (!values.containsKey("parent")) {
                // Top level: the bookmarks root, as the lists and the sync take it.
                values.put("parent", "10000");
            }
            if (!values.containsKey("created")) {
                values.put("created", System.currentTimeMillis());
            }
            id = db.insertOrThrow("bookmarks", null, values);
            if (!values.containsKey("sort")) {
                // Newest first: the lists sort by "sort desc".
                db.execSQL("UPDATE bookmarks SET sort = _id WHERE _id = ?", new Object[]{id});
            }
        } else if (match == SEARCHES) {
            id = db.insertOrThrow("searches", null, values);
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        Uri row = ContentUris.withAppendedId(Uri.withAppendedPath(BrowserContract.contentUri,
                match == FOLDERS ? "bookmarks" : table(match)), id);
        notifyChange();
        return row;
    }

    private static long visitAgain(SQLiteDatabase db, ContentValues values) {
        String url = values.getAsString("url");
        Cursor cursor = db.query("history", new String[]{"_id"}, "url = ?", new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }
            long id = cursor.getLong(0);
            db.execSQL("UPDATE history SET visits = visits + 1, date = ?, title = coalesce(?, title) WHERE _id = ?",
                    new Object[]{values.getAsLong("date"), values.getAsString("title"), id});
            return id;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = db().delete(table(match), where(match, selection), args(uri, match, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = db().update(table(match), values, where(match, selection), args(uri, match, selectionArgs));
        notifyChange();
        return count;
    }

    /** One transaction for the whole batch (the sort order, the deletions of several bookmarks). */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(BrowserContract.contentUri, null);
    }
}
