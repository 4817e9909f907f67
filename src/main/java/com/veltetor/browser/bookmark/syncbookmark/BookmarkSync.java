/*
 * Pushes locally dirty bookmark rows to the server through BookmarkSyncClient and reconciles the
 * local table with each reply. The add, delete, edit and move methods each start an asynchronous
 * request, then block the calling thread on a CountDownLatch for up to two seconds while the
 * response handler records the outcome in a SyncResult holder. The two-argument syncDirtyLinks
 * walks dirty rows in modified order and sends each one to one of those methods. Add, edit, move
 * and the three-argument syncDirtyLinks can call it first, so older changes reach the server
 * before the current one. Every accepted response goes through saveBookmarkVersion, which stores
 * the version the server returns.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import cz.msebera.android.httpclient.Header;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.compat.BrowserContract.Bookmarks;
import com.veltetor.http.NetworkUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes local bookmark changes to the server, blocking up to two seconds for each request.
 */
public class BookmarkSync {
    /**
     * Holder so the response callback can report success to the waiting thread.
     */
    static class SyncResult {
        /**
         * Written on the callback thread and read after await; a countDown happens-before a
         * successful await return, so the waiting thread sees the write. After a timeout the && in
         * the caller stops before this field is read.
         */
        boolean success = false;
    }

    /**
     * Uploads one bookmark; when updateModified is set, older dirty rows are synced first and any
     * failure there aborts the add.
     */
    public static boolean addBookmark(final Context context, final BookmarkJsonItem bookmarkItem, boolean updateModified,
                                      final String updateTime) {
        // add link to server
        if (AccountManager.getInstance().isLoggedIn() && NetworkUtils.isAnyNetworkConnected(false)) {
            //登录后先同步，后再保存书签至服务器
            if (updateModified) {
                // Replays every dirty row whose modified is strictly below updateTime before the
                // new link is sent, so the server receives changes in time order.
                if (!syncDirtyLinks(context, updateTime))
                {
                    Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                    return false;
                }
            }
            // The callback counts the latch down on every path, so await ends on response or after
            // two seconds.
            final CountDownLatch latch = new CountDownLatch(1);
            // Must be final so the anonymous handler can capture it; the latch and this holder are
            // the only state shared between the handler and the waiting thread.
            final SyncResult result = new SyncResult();

            // The handler below overrides the JSONObject success callback, so the latch is
            // released only through that callback or through onFailure.
            BookmarkSyncClient.addBookmark(context, bookmarkItem, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A reply without a status key throws JSONException; the catch prints it,
                        // the finally still releases the latch, and success stays false.
                        if (response.getString("status")
                                .equals("true")) {
                            // The server version is stored before the local row is touched, so it
                            // is saved even if the local update matches no row.
                            saveBookmarkVersion(context, response);
                            String fid = response
                                    .getString("data");
                            Log.d("BookmarkSyncOrSave", "add,url and fid is:" + bookmarkItem.url + "," + fid);
                            ContentValues deldirtyvalues = new ContentValues();
                            deldirtyvalues.put("sourceid", fid);
                            deldirtyvalues.put("dirty", "0");
                            // Stores the returned server id only on the matching live row that
                            // still lacks one, and clears its dirty flag.
                            context.getContentResolver().update(
                                    Bookmarks.bookmarksUri, deldirtyvalues,
                                    "url=? and sourceid is NULL and deleted=?",
                                    new String[]{bookmarkItem.url, "0"});
                            // Set before the optional move below; the move's outcome is not
                            // checked, so the add is reported as true either way.
                            result.success = true;
                            // With an update time, the new link is also moved to index 0 on the
                            // server, using time plus one, e.g. 1700 becomes "1701".
                            if (updateTime != null) {
                                bookmarkItem.toIndex = "0";
                                // serverId is set to "-1" for the move request; toIndex "0" asks
                                // for the top position.
                                bookmarkItem.serverId = "-1";
                                long modifiedLong = Long.parseLong(updateTime);
                                String updataModified = (modifiedLong + 1) + "";
                                // updateModified is false, so no nested replay runs. On success
                                // moveLink deletes rows with this url whose modified equals time
                                // plus one, which is the value
                                // BookmarkDao.insertDirtyBookmarkIfLoggedIn gives its marker row
                                // (for example 1700 becomes 1701).
                                moveLink(context, bookmarkItem, updataModified, false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on both the success and the JSON-error paths, so the waiter is
                        // never held past its own two-second limit by this handler.
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Log.d("BookmarkSyncOrSave", "add,onFailure,content:" + responseBody);
                    // A failure releases the waiter with success still false.
                    latch.countDown();
                }

            });

            try {
                // A timeout reports false even if the server later accepts the add.
                if (latch.await(2L, TimeUnit.SECONDS) && result.success) {
                    return true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("BookmarkSyncOrSave", "add,not login,just return!");
            return false;
        }
        // Reached when the wait timed out, was interrupted, or the server did not answer with
        // status "true".
        return false;
    }

    /**
     * Same column order as BookmarkDao.projection plus to_index at index 16. The two-argument
     * syncDirtyLinks reads indexes 15 and 16, so it must query with this array and not the shorter
     * one.
     */
    public static final String[] projection = new String[]{
            "_id", "url",
            "title", "favicon",
            "thumbnail",
            "touch_icon",
            "folder",
            "position",
            "parent",
            "sourceid", "dirty",
            "deleted", "sync5",
            "sync3", "sync4",
            "modified", "to_index"};

    /**
     * Deletes one link on the server and, on success, removes every local deleted row with that
     * url. This path does not check login or network.
     */
    public static boolean deleteLink(final Context context, final BookmarkJsonItem bookmarkDel) {
        // delete link from server
        boolean success = true;
        // Unlike add, edit and move, this always sends the request; callers such as syncDirtyLinks
        // check login and network first.
        final CountDownLatch latch = new CountDownLatch(1);
        final SyncResult result = new SyncResult();

        BookmarkSyncClient.deleteBookmark(context, bookmarkDel, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Calls toString on the response, so the callback assumes a non-null JSON object.
                Log.d("BookmarkSyncOrSave", "onSuccess,response:" + response.toString());
                try {
                    if (response.getString("status")
                            .equals("true")) {
                        saveBookmarkVersion(context, response);
                        Log.d("BookmarkSyncOrSave", "delLink,url is:" + bookmarkDel.url);

                        // Local rows go only after the server confirms, so a failed request leaves
                        // them for a later retry.
                        context.getContentResolver().delete(
                                Bookmarks.bookmarksUri, "url=? and deleted=?",
                                new String[]{bookmarkDel.url, "1"});
                        // Set only after the local delete call returns, so true means both the
                        // server and the local cleanup ran.
                        result.success = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d("BookmarkSyncOrSave", "delLink,onFailure,content:" + responseBody);
                latch.countDown();
            }

        });

        try {
            if (latch.await(2L, TimeUnit.SECONDS) && result.success) {
                // success starts true and becomes false on any path that does not reach this
                // return: a timeout, a rejected or failed response, or an interrupt.
                return success;
            }
            success = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Sends an edit; on success only the local sourceid -1 row with this local id is removed, and
     * the original row stays.
     */
    public static boolean editLink(final Context context, final BookmarkJsonItem newItem, boolean updateModified) {
        // edit link on server
        boolean success = false;

        // With no login or no network nothing is sent and false is returned, leaving the dirty
        // rows for a later sync.
        if (AccountManager.getInstance().isLoggedIn() && NetworkUtils.isAnyNetworkConnected(false)) {
            if (updateModified) {
                // The edit's own modified value is the cutoff, so only rows changed before this
                // edit are replayed first.
                if (!syncDirtyLinks(context, newItem.modified))
                {
                    Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                    return false;
                }
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final SyncResult result = new SyncResult();

            BookmarkSyncClient.editBookmark(context, newItem, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getString("status")
                                .equals("true")) {
                            saveBookmarkVersion(context, response);
                            Log.d("BookmarkSyncOrSave", "editLink,url is:" + newItem.url);
                            // Only a row whose sourceid is -1, such as the marker row
                            // BookmarkDao.updateAndInsert adds, matches; a row that holds a real
                            // server id matches nothing here and keeps its dirty flag.
                            context.getContentResolver().delete(Bookmarks.bookmarksUri, "_id=? and sourceid = -1",
                                    new String[]{newItem.localId});
                            // success depends only on the status check, not on how many rows the
                            // delete removed.
                            result.success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Log.d("BookmarkSyncOrSave", "onFailure:" + responseBody);
                    latch.countDown();
                }

            });

            try {
                if (latch.await(2L, TimeUnit.SECONDS) && result.success) {
                    success = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("BookmarkSyncOrSave", "editLink,not login,just return!");
        }
        return success;
    }

    /**
     * Sends a position change; on success local rows with this url and exactly this modified value
     * are deleted.
     */
    public static boolean moveLink(final Context context, final BookmarkJsonItem newItem,
                                   final String updateTimeMill, boolean updateModified) {
        // move link on server
        boolean success = false;

        // Same gate as editLink: without a login and a network connection this returns false
        // without a request.
        if (AccountManager.getInstance().isLoggedIn() && NetworkUtils.isAnyNetworkConnected(false)) {
            if (updateModified) {
                // updateTimeMill serves both as the replay cutoff and as the key that selects the
                // local rows removed after the server accepts the move.
                if (!syncDirtyLinks(context, updateTimeMill))
                {
                    Log.d("BookmarkSyncOrSave", "move,sync failed,just return!");
                    return false;
                }
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final SyncResult result = new SyncResult();
            Log.d("BookmarkSyncOrSave", "move start!");
            // The request carries newItem.toIndex as the target position; the local to_index
            // column is not read here.
            BookmarkSyncClient.moveBookmark(context, newItem, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getString("status")
                                .equals("true")) {
                            saveBookmarkVersion(context, response);
                            Log.d("BookmarkSyncOrSave", "moveLink,url and index is:" + newItem.url + "," + newItem.toIndex);

                            // These values are built but not used by the delete below.
                            ContentValues deletedirtyvalues = new ContentValues();
                            deletedirtyvalues.putNull("to_index");
                            deletedirtyvalues.put("dirty", "0");
                            // Matching both url and modified removes only the marker for this
                            // move. For example, with url u and modified 1701, rows for u with
                            // modified 1700 stay.
                            context.getContentResolver().delete(
                                    Bookmarks.bookmarksUri,
                                    "url = ? and modified = ?",
                                    new String[]{newItem.url, updateTimeMill});
                            // Set only after the local delete call, matching the order in
                            // deleteLink and editLink.
                            result.success = true;
                            Log.d("BookmarkSyncOrSave", "move server end,and updatetime is:" + updateTimeMill);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {

                        // Releases the waiter even when the reply could not be parsed.
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Log.d("BookmarkSyncOrSave", "moveLink,onFailure1:" + responseBody);
                    // Releases the waiter with success still false, so moveLink returns false.
                    latch.countDown();
                }

            });

            try {
                if (latch.await(2L, TimeUnit.SECONDS) && result.success) {
                    success = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("BookmarkSyncOrSave", "moveLink,not login,just return!");
        }
        return success;
    }

    /**
     * When updateModified is set, first syncs everything dirty older than now, then pushes server
     * deletes for deleted rows with exactly this modified value; stops at the first failed delete.
     */
    public static boolean syncDirtyLinks(Context context, String modified, boolean updateModified) {
        //updateModified = true时先同步当前时间之前的脏数据，再删除该修改时间的已删除书签
        boolean success = false;

        // Returns false at once when not logged in or offline, with no query run.
        if (AccountManager.getInstance().isLoggedIn() && NetworkUtils.isAnyNetworkConnected(false)) {
            if (updateModified) {
                // The current time as cutoff replays every dirty row saved before this call.
                String updateTime = System.currentTimeMillis() + "";
                success = syncDirtyLinks(context, updateTime);
            } else {
                success = true;
            }

            if (success) {
                String where;
                Cursor cursor;

                // del
                where = "deleted=? and sourceid IS NOT NULL and dirty=? and modified=?";
                // The modified argument is bound as a string, so only deleted dirty rows stamped
                // with exactly this value are sent.
                String[] delSelection = new String[]{"1", "1", modified};
                cursor = context.getContentResolver().query(
                        Bookmarks.bookmarksUri, BookmarkDao.projection, where,
                        delSelection, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        BookmarkJsonItem bookmarkJsonItem = new BookmarkJsonItem();

                        // localId and modified are left unset; deleteLink needs only the url,
                        // name, parent and server id, and it cleans up local rows by url.
                        bookmarkJsonItem.parent = cursor.getString(8);
                        bookmarkJsonItem.parentName = cursor.getString(12);
                        bookmarkJsonItem.url = cursor.getString(1);
                        bookmarkJsonItem.name = cursor.getString(2);
                        bookmarkJsonItem.serverId = cursor.getString(9);

                        // Stops at the first failed delete and returns false; rows already deleted
                        // on the server stay removed locally.
                        if (!deleteLink(context, bookmarkJsonItem)) {
                            cursor.close();
                            return false;
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } else {
                Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                return false;
            }
        } else {
            Log.d("BookmarkSyncOrSave", "delLinks,not login,just return!");
            return false;
        }
        // True covers both a successful replay with no matching deleted rows and a run in which
        // every delete succeeded.
        return true;
    }

    /**
     * Replays dirty rows older than the given time, oldest first, and stops at the first failure
     * so later changes keep their order.
     */
    public static boolean syncDirtyLinks(Context context, String modified) {
        // dirty = 1 => add, edit, move and del (return boolean)
        String where = "dirty=? and _id != 10000 and folder !=1 and modified < " + modified;
        // Only dirty is bound; the modified cutoff is written into the SQL text, e.g. "1700" gives
        // modified < 1700. Row _id 10000 is excluded, and so are folder rows.
        String[] selectionArgs = new String[]{"1",};
        String orderBy = "modified";
        // Sorting by modified ascending makes an add reach the server before any later edit, move
        // or delete of the same link.
        Cursor cursor = context.getContentResolver().query(
                Bookmarks.bookmarksUri, projection, where,
                selectionArgs, orderBy);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            boolean success = false;
            while (!cursor.isAfterLast()) {
                BookmarkJsonItem bookmarkJsonItem = new BookmarkJsonItem();
                bookmarkJsonItem.localId = cursor.getString(0);
                bookmarkJsonItem.parent = cursor.getString(8);
                bookmarkJsonItem.parentName = cursor.getString(12);
                bookmarkJsonItem.name = cursor.getString(2);
                bookmarkJsonItem.url = cursor.getString(1);
                bookmarkJsonItem.oldTitle = cursor.getString(13);
                bookmarkJsonItem.oldUrl = cursor.getString(14);
                bookmarkJsonItem.serverId = cursor.getString(9);
                // deleted is read as a string; a null value there would throw at equals.
                String dele = cursor.getString(11);
                bookmarkJsonItem.toIndex = cursor.getString(16);
                bookmarkJsonItem.modified = cursor.getString(15);

                // The deleted checks come first, so a row that was added and then deleted before
                // any sync is simply dropped locally and never uploaded.
                if (bookmarkJsonItem.serverId == null
                        && dele.equals("1")) { // 本地添加，未同步，直接删除
                    context.getContentResolver().delete(
                            Bookmarks.bookmarksUri, "_id =?",
                            new String[]{bookmarkJsonItem.localId});
                    // A local-only delete counts as success without a network request.
                    success = true;
                } else if (dele.equals("1")
                        && bookmarkJsonItem.serverId != null) { // 有serverid，先删除服务器
                    // On success deleteLink removes every local deleted row with this url, not
                    // just this one.
                    success = deleteLink(context, bookmarkJsonItem);
                } else if (bookmarkJsonItem.serverId == null) { // 未删除，没有serverid直接添加
                    // Passing false and null stops addBookmark from starting a nested replay or a
                    // follow-up move.
                    success = addBookmark(context, bookmarkJsonItem, false, null);
                } else if (bookmarkJsonItem.oldTitle == null
                        && bookmarkJsonItem.oldUrl == null) { // oldtitle和old值为null，仅仅是修改了排序
                    // With no target index nothing is sent and the row is passed over.
                    success = true;
                    if (bookmarkJsonItem.toIndex != null) {
                        // The row's own modified value is passed, so on success moveLink deletes
                        // exactly this marker row.
                        success = moveLink(context, bookmarkJsonItem, bookmarkJsonItem.modified, false);
                    }
                } else { //本地编辑了
                    // Reached only when the row has a server id and an old title or url; marker
                    // rows from BookmarkDao.updateAndInsert carry sourceid -1 and both old values,
                    // so they take this path.
                    success = editLink(context, bookmarkJsonItem, false);
                }
                // Stopping here keeps the rest of the rows dirty, so the next call resumes from
                // the same oldest failure.
                if (!success) {     //sync 被中断
                    cursor.close();
                    return false;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            Log.d("BookmarkSyncOrSave", "No need sync,just return!");
            cursor.close();
            // No dirty rows below the cutoff counts as success, which lets add, edit and move go
            // ahead.
            return true;
        }
        return true;
    }

    /**
     * Saves the version from a successful response as both the current and the synced bookmark
     * version; a missing version is only printed.
     */
    private static void saveBookmarkVersion(Context context, JSONObject response) {
        try {
            // getString throws JSONException when the key is absent; the catch below prints it,
            // and no version is saved.
            String newver = response.getString("version");
            if (newver != null) {
                Log.d("BookmarkSyncOrSave", "setBookmarkVer,ver is:" + newver);
                // The current and the synced bookmark version both get the same value, so after
                // each accepted change they stay equal.
                BookmarkSyncUtil.setBookmarkVersion(context, newver);
                BookmarkSyncUtil.setSyncedVersion(context, newver);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
