/*
 * Static helpers that read and write the bookmarks content provider for sync by setting flag
 * columns on rows. Local adds, edits and deletes set dirty to 1, and getDirtyChanges later
 * collects those rows into add, del and edit lists keyed by the sourceid and deleted columns.
 * clearDirty and clearDirtyTopLevel reset the flag once changes are handled. The three
 * synchronized methods share the class lock, so they run one at a time with each other but not
 * with the other methods.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.compat.BrowserContract.Bookmarks;
import com.veltetor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class BookmarkDao {
    private static Uri uri = Bookmarks.bookmarksUri;
    /**
     * The column order is fixed because getDirtyChanges reads by index: 0 _id, 1 url, 2 title, 8
     * parent, 9 sourceid, 12 sync5 (parent name), 13 sync3 and 14 sync4 (old title and url).
     * Inserting or moving a column shifts those reads.
     */
    public static final String[] projection = new String[]{"_id",
            "url",
            "title",
            "favicon",
            "thumbnail",
            "touch_icon",
            "folder",
            "position",
            "parent",
            "sourceid", "dirty",
            "deleted", "sync5", "sync3", "sync4", "modified"};

    /**
     * Inserts a dirty bookmark with no sourceid, so when its deleted column reads 0 it matches the
     * add query of getDirtyChanges. sync3 and sync4 start as copies of the current title and url,
     * and sync5 starts empty. Returns the provider's Uri for the new row.
     */
    public static Uri insertBookmark(Context context, String url, String title, String modifiedStr) {
        ContentValues bookmarkValues = new ContentValues();

        bookmarkValues.put("modified", modifiedStr);
        bookmarkValues.put("url", url);
        bookmarkValues.put("title", title);
        bookmarkValues.put("sync4", url);
        bookmarkValues.put("sync3", title);
        bookmarkValues.put("parent", "10000");
        bookmarkValues.put("folder", 0);
        bookmarkValues.put("dirty", "1");
        bookmarkValues.put("sync5", "");

        return context.getContentResolver().insert(uri,
                bookmarkValues);
    }
    /**
     * Builds one update per id, so {"5","8"} gives two operations, with _id=5 and with _id=8, each
     * setting deleted, dirty and modified. All of them are sent in one applyBatch call.
     */
    public static void deleteBookmarks(Context context, HashSet<String> deletedId, String modifiedStr) {
        ArrayList<ContentProviderOperation> disconnectOperations = new ArrayList<ContentProviderOperation>();
        Iterator<String> iter = deletedId.iterator();
        String[] selectionArgs;
        ContentValues values = new ContentValues();
        while (iter.hasNext()) {
            values.put("deleted", "1");
            values.put("dirty", "1");
            values.put("modified", modifiedStr);
            selectionArgs = new String[]{iter.next()};

            disconnectOperations.add(ContentProviderOperation.newUpdate(uri).
                    withSelection("_id=?", selectionArgs).withValues(values).
                    build());

            // The same ContentValues is refilled for each id, so it is cleared before the next
            // pass.
            values.clear();
        }
        // The caller's set is emptied before the batch runs, so it is empty afterwards even if
        // applyBatch throws.
        deletedId.clear();
        // Failures are only printed and not rethrown, so the caller cannot tell whether any row
        // was marked.
        try {
            context.getContentResolver().applyBatch("com.browsermini_phone", disconnectOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every row whose url matches exactly and returns how many rows changed. Unlike
     * deleteBookmarks, it leaves modified as it is.
     */
    public static int markDeletedByUrl(Context context, String url) {
        String[] selectionArgs = new String[]{url};
        ContentValues values = new ContentValues();
        values.put("deleted", "1");
        values.put("dirty", "1");
        return context.getContentResolver().update(uri,
                values, "url=?", selectionArgs);
    }

    /**
     * Two writes happen here: row id is updated in place with the new url and title, then a second
     * row is inserted carrying the same new values plus the sync fields.
     */
    public static Uri updateAndInsert(Context context, String url, String title, String id,
                                      String title_old, String url_old) {
        // 修改书签时先更新原记录，再insert一条脏记录
        String id_selection = "_id=?";
        String[] selectionArgs = new String[]{id};
        String where = id_selection;

        ContentValues values = new ContentValues();

        values.put("url", url);
        values.put("title", title);

        context.getContentResolver().update(uri,
                values, where, selectionArgs);

        // values still holds url and title from the update above, so the inserted row repeats
        // them.
        values.put("dirty", "1");
        values.put("modified", System.currentTimeMillis() + "");
        // 与server交互时需要使用（标识旧数据）
        values.put("sync3", title_old);
        values.put("sync4", url_old);
        //区分脏数据，将正常修改脏数据标识为-1
        values.put("sourceid", "-1");
        Uri insertedUri = context.getContentResolver()
                .insert(uri, values);
        Logger.log("BookmarkDao", "insertedUri:" + insertedUri.toString());
        return insertedUri;
    }

    public static void clearDirty(Context context, String id) {
        ContentValues posBookmarkValues = new ContentValues();
        posBookmarkValues.put("dirty", "0");
        String where = "_id=?";
        String[] args = new String[]{id};
        context.getContentResolver()
                .update(uri, posBookmarkValues, where,
                        args);
    }

    /**
     * Resets dirty only on rows with parent 10000, folder 0, no sourceid and a non-null
     * account_name. It returns the number of rows updated.
     */
    public static int clearDirtyTopLevel(Context context) {
        String where = "parent = ? and folder = ? and sourceid IS NULL and account_name is not null";
        String[] args = new String[]{"10000", "0"};
        ContentValues posBookmarkValues = new ContentValues();
        posBookmarkValues.put("dirty", "0");
        int result = context.getContentResolver()
                .update(uri, posBookmarkValues,
                        where, args);
        Logger.log("BookmarkDao", "更新条目是" + result);
        return result;
    }

    public static boolean hasTitleInFolder(Context context, String title, String parent) {
        // The explicit "sourceid is null" test is needed because in SQL NULL != -1 is not true, so
        // rows without a sourceid would otherwise be dropped.
        String where = "title=? and folder=? " + " and deleted=? "
                + " and (sourceid !=-1 or sourceid is null) " + "and parent =?";
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{title, "0",
                    "0", parent};
            // Only the row count is used, so a null projection costs extra column reads but does
            // not change the result.
            cursor = context.getContentResolver().query(uri, null,
                    where, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Same query as hasTitleInFolder, but it matches on url instead of title.
     */
    public static boolean hasUrlInFolder(Context context, String url, String parent) {

        String where = "url=? and folder=? " + " and deleted=? "
                + " and (sourceid !=-1 or sourceid is null) " + "and parent =?";
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{url, "0", "0",
                    parent};
            cursor = context.getContentResolver().query(uri, null,
                    where, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Runs three queries in turn and returns a map. "add" gets dirty, undeleted bookmarks with no
     * sourceid. "del" gets dirty, deleted rows that have a sourceid. "edit" gets dirty, undeleted
     * rows that have a sourceid. A key is present only when its query returns at least one row, so
     * the map is empty when nothing is dirty.
     */
    public static HashMap<String, ArrayList<BookmarkJsonItem>> getDirtyChanges(Context context) {
        HashMap<String, ArrayList<BookmarkJsonItem>> map = new HashMap<String, ArrayList<BookmarkJsonItem>>();
        String where;
        Cursor cursor;
        // add
        where = "dirty=? and sourceid IS NULL and deleted=? and folder=?";
        String[] addSelectionArgs = new String[]{"1", "0", "0"};
        cursor = context.getContentResolver().query(uri, projection, where,
                addSelectionArgs, null);
        Logger.log("BookmarkDao", "新增加:");
        // Assumes query never returns null.
        if (cursor.getCount() > 0) {
            ArrayList<BookmarkJsonItem> listAdd = new ArrayList<BookmarkJsonItem>();
            while (cursor.moveToNext()) {
                BookmarkJsonItem bookmarkItem = new BookmarkJsonItem();
                bookmarkItem.localId = cursor.getString(0);
                Logger.log("BookmarkDao", "_id:" + bookmarkItem.localId);
                String title = cursor.getString(2);
                bookmarkItem.url = cursor.getString(1);
                String parentId = cursor.getString(8);
                String parentName = cursor.getString(12);
                bookmarkItem.name = title;
                // Only in the add list, parent 10001 is sent as parent "0" with an empty name. For
                // example, parent 10001 with sync5 "x" becomes parent "0" and name "". Other
                // parents pass through unchanged.
                if (parentId.equals("10001")) {
                    parentId = "0";
                    parentName = "";
                }
                bookmarkItem.parent = parentId;
                bookmarkItem.parentName = parentName;
                listAdd.add(bookmarkItem);
            }
            map.put("add", listAdd);
        }
        cursor.close();
        // del
        where = "deleted=? and sourceid IS NOT NULL and dirty=?";
        String[] delSelectionArgs = new String[]{"1", "1"};
        cursor = context.getContentResolver().query(uri, projection, where,
                delSelectionArgs, null);
        Logger.log("BookmarkDao", "要删除:");
        if (cursor.getCount() > 0) {
            ArrayList<BookmarkJsonItem> listDel = new ArrayList<BookmarkJsonItem>();
            while (cursor.moveToNext()) {
                BookmarkJsonItem bookmarkItem = new BookmarkJsonItem();
                bookmarkItem.localId = cursor.getString(0);
                Logger.log("BookmarkDao", "_id:" + bookmarkItem.localId);
                String title = cursor.getString(2);
                String url = cursor.getString(1);
                String parentId = cursor.getString(8);
                // Del and edit items carry serverId from sourceid. Add items leave it null because
                // their query requires sourceid to be null.
                String serverId = cursor.getString(9);
                String parentName = cursor.getString(12);
                bookmarkItem.serverId = serverId;
                bookmarkItem.name = title;
                bookmarkItem.url = url;
                bookmarkItem.parent = parentId;
                bookmarkItem.parentName = parentName;
                listDel.add(bookmarkItem);
            }
            map.put("del", listDel);
        }
        cursor.close();
        // edit
        where = "deleted=? and sourceid IS NOT NULL and dirty=?";
        String[] editdSelectionArgs = new String[]{"0", "1"};
        cursor = context.getContentResolver().query(uri, projection, where,
                editdSelectionArgs, null);
        Logger.log("BookmarkDao", "要修改:");
        if (cursor.getCount() > 0) {
            ArrayList<BookmarkJsonItem> listEdit = new ArrayList<BookmarkJsonItem>();
            while (cursor.moveToNext()) {
                BookmarkJsonItem bookmarkItem = new BookmarkJsonItem();
                bookmarkItem.localId = cursor.getString(0);
                Logger.log("BookmarkDao", "_id:" + bookmarkItem.localId);
                String title = cursor.getString(2);
                String url = cursor.getString(1);
                String parentId = cursor.getString(8);
                String serverId = cursor.getString(9);
                // The old title and url come from sync3 and sync4, which updateAndInsert fills
                // with the values from before the edit.
                String oldtitle = cursor.getString(13);
                String oldurl = cursor.getString(14);
                String parentName = cursor.getString(12);
                bookmarkItem.serverId = serverId;
                bookmarkItem.name = title;
                bookmarkItem.url = url;
                bookmarkItem.parent = parentId;
                bookmarkItem.parentName = parentName;
                bookmarkItem.oldTitle = oldtitle;
                bookmarkItem.oldUrl = oldurl;
                listEdit.add(bookmarkItem);
            }
            map.put("edit", listEdit);
        }
        cursor.close();
        return map;
    }

    /**
     * Each entry maps an _id to a new sort value, so {"3":"0","7":"1"} gives two updates in one
     * batch. Failures are printed and not rethrown.
     */
    public static synchronized void saveSortOrder(Context context, HashMap<String, String> map) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            operations.add(ContentProviderOperation.newUpdate(Bookmarks.bookmarksUri)
                    .withSelection("_id=? ", new String[]{entry.getKey()})
                    .withValue("sort", entry.getValue()).build());
            Log.d("saveSortToDb", "id and sort is :" + entry.getKey() + "," + entry.getValue());
        }
        try {
            context.getContentResolver().applyBatch("com.browsermini_phone", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a dirty row with sourceid -1 and parent 10000, taking to_index, url and title from
     * the item. It returns -1 whatever the insert does.
     */
    public static synchronized int insertDirtyBookmark(Context context, BookmarkJsonItem bookitem, String modified) {
        // 插入一条脏记录
        ContentValues values = new ContentValues();
        values.put("to_index", bookitem.toIndex);
        values.put("dirty", "1");
        values.put("modified", modified);
        values.put("url", bookitem.url);
        values.put("parent", "10000");
        values.put("title", bookitem.name);
        values.put("sourceid", "-1");
        context.getContentResolver()
                .insert(Bookmarks.bookmarksUri, values);
        return -1;
    }

    /**
     * Does nothing unless AccountManager reports a logged-in user. modified must parse as a long,
     * or Long.parseLong throws before any insert.
     */
    public static synchronized void insertDirtyBookmarkIfLoggedIn(Context context, String url,
                                                                  String title, String modified) {
        if (AccountManager.getInstance().isLoggedIn()) {
            ContentValues values = new ContentValues();
            long modifiedLong = Long.parseLong(modified);
            // The stored time is one more than the one given, so "41" is stored as "42".
            long updataModified = modifiedLong + 1l;
            values.put("to_index", "0");
            values.put("dirty", "1");
            values.put("modified", updataModified + "");
            values.put("url", url);
            values.put("parent", "10000");
            values.put("title", title);
            values.put("sourceid", "-1");
            context.getContentResolver()
                    .insert(Bookmarks.bookmarksUri, values);
        }
    }
}
