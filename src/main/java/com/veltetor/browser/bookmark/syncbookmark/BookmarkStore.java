/*
 * Queues bookmark writes on one background thread, updating the local store through BookmarkDao
 * and then handing the change to BookmarkSync. saveBookmark, updateBookmark, insertBookmark,
 * deleteBookmarks and syncAllBookmarks share the static single-thread executor, so their tasks run
 * one at a time in the order they were submitted. batchUpdate starts its own thread, and
 * clearBookmarks runs on the caller's thread, so neither is ordered against the queued tasks.
 * makeUniqueTitle, isTitleTaken and isUrlBookmarked are synchronous DAO-backed helpers that the
 * queued tasks call.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.veltetor.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarkStore {
    /**
     * Shared by every queued method here, so callers never block on database or sync work and
     * queued tasks never overlap one another.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void saveBookmark(final Context context, final String url, final String title,
                                    final String customIcon) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String dbTitle = title;
                BookmarkJsonItem item = new BookmarkJsonItem();
                // 判断url是否存在，如果存在则不保存
                if (isUrlBookmarked(context, url, "10000")) {
                    Logger.info("BookmarkCommon", "same url exist for dbTitle,cancel to addBookmark");
                    return;
                } else {
                    // The title is made unique only when the URL is new under parent "10000"; for
                    // example, an existing "News" becomes "News(1)".
                    dbTitle = makeUniqueTitle(context, dbTitle, "10000");
                }

                item.url = url;
                item.name = dbTitle;
                item.parent = "10000";
                // oldUrl and oldTitle start out equal to the new values, and
                // BookmarkSyncClient.addBookmark reads these old fields when it builds its
                // request.
                item.oldUrl = url;
                item.oldTitle = dbTitle;

                Uri uri = BookmarkDao.insertBookmark(context, url, dbTitle, customIcon);

                // The local row is written first and the dirty record second; both use the already
                // de-duplicated title.
                BookmarkDao.insertDirtyBookmarkIfLoggedIn(context, url, dbTitle, customIcon);

                // The returned URI path ends in the new row id, so "/bookmarks/42" gives localId
                // "42"; a path in any other form leaves localId unset before the sync call.
                String id = uri.getPath();
                if (id != null && id.startsWith("/bookmarks/")) {
                    item.localId = id.substring("/bookmarks/".length());
                    Log.d("BookmarkSyncOrSave", "add and return _id is:" + item.localId);
                }
                BookmarkSync.addBookmark(context, item, true, customIcon);
            }
        });

    }


    /**
     * Make a string unique
     *
     * @param checkString The string to match against, anything with (x) will get incremented
     * @return Unique string append with x
     */
    public static String makeUniqueTitle(Context context, String checkString, String parent) {

        // Repeats until the DAO reports the title free under parent, bumping a trailing "(n)" each
        // pass: "News" is taken, so it becomes "News(1)"; if that is taken too, "(1)" matches, is
        // parsed as 1, and the title becomes "News(2)".
        while (BookmarkStore.isTitleTaken(context, checkString, parent)) {
            // Only digits in parentheses at the very end count, so "News(a)" or "News(3) x" get
            // "(1)" appended instead.
            Pattern p = Pattern.compile("\\(([0-9]+)\\)$");
            Matcher m = p.matcher(checkString);
            boolean matchFound = false;
            while (m.find()) {
                matchFound = true;
                String match = m.group(0);
                // Everything from the last "(" onward is replaced, which is the same "(n)" the
                // end-anchored pattern matched.
                int start = checkString.lastIndexOf("(");

                String value = match.substring(match.indexOf("(") + 1, match.indexOf(")"));
                try {
                    int nextNumber = Integer.parseInt(value) + 1;
                    checkString = checkString.substring(0, start) + "(" + nextNumber + ")";

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    checkString += "(1)";
                    return checkString;
                }
            }
            if (!matchFound) {
                checkString += "(1)";
            }

        }
        return checkString;
    }

    public static void clearBookmarks(final Context context, final String parentId) {
        // Runs on the caller's thread, not on the executor.
        BookmarkDao.markDeletedByUrl(context, parentId);
    }

    /**
     * 删除多个书签
     */
    public static void deleteBookmarks(final Context context, final HashSet<String> ids) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One timestamp feeds both the DAO delete and syncDirtyLinks, so both calls
                // receive the same value.
                Long date = System.currentTimeMillis();
                BookmarkDao.deleteBookmarks(context, ids, "" + date);
                BookmarkSync.syncDirtyLinks(context, date + "", true);
            }
        });
    }

    public static boolean isTitleTaken(Context context, String title, String parent) {
        return BookmarkDao.hasTitleInFolder(context, title, parent);
    }

    public static boolean isUrlBookmarked(Context context, String url, String parent) {
        return BookmarkDao.hasUrlInFolder(context, url, parent);
    }

    public static void updateBookmark(final Context context, final BookmarkJsonItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A bookmark whose title is unchanged keeps it even if another entry has the same
                // title; only a rename is de-duplicated.
                if (!item.oldTitle.equals(item.name)) {
                    item.name = makeUniqueTitle(context, item.name, "10000");
                }
                Uri uri = BookmarkDao.updateAndInsert(context, item.url, item.name, item.localId, item.oldTitle, item.oldUrl);
                String id = uri.getPath();
                if (id != null && id.startsWith("/bookmarks/")) {
                    item.localId = id.substring("/bookmarks/".length());
                    Log.d("BookmarkSyncOrSave", "add and return _id is:" + item.localId);
                }
                // serverId is set to "-1" after the local update and before the item is passed to
                // editLink.
                item.serverId = "-1";
                BookmarkSync.editLink(context, item, true);
            }
        });

    }

    public static void batchUpdate(final Context context, final HashMap<String, String> list) {

        // A plain thread rather than the executor, so saving the sort order can overlap with
        // queued save, update or delete tasks.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BookmarkDao.saveSortOrder(context, list);
            }
        }).start();
    }

    public static void insertBookmark(final Context context, final BookmarkJsonItem item) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String date = System.currentTimeMillis() + "";
                // The DAO's return value, converted to a string, becomes serverId, and the same
                // date string goes to moveLink.
                item.serverId = BookmarkDao.insertDirtyBookmark(context, item, date) + "";
                BookmarkSync.moveLink(context, item, date, true);
            }
        });
    }

    public static void syncAllBookmarks(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The sync result is only logged; nothing is returned to the caller.
                Log.d("BookmarkSyncOrSave", "allsync,mock result is:" + BookmarkSync.syncDirtyLinks(context, System.currentTimeMillis() + ""));
            }
        });
    }

}
