package com.veltetor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.veltetor.browser.bookmark.syncbookmark.BookmarkDao;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.compat.BrowserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {

    private static int count(Uri uri, String where, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void bookmarksAndHistoryThroughTheUris() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Uri a = BookmarkDao.insertBookmark(app, "http://a.example/", "A", "100");
        Uri b = BookmarkDao.insertBookmark(app, "http://b.example/", "B", "200");
        assertTrue(a.getPath().startsWith("/bookmarks/"));
        Cursor c = cr.query(BrowserContract.Bookmarks.bookmarksUri, new String[]{"url"},
                "parent = ? and deleted = ? and account_name is null", new String[]{"10000", "0"}, "sort desc");
        assertTrue(c.moveToFirst());
        assertEquals("http://b.example/", c.getString(0));
        c.close();
        assertTrue(BookmarkDao.hasUrlInFolder(app, "http://a.example/", "10000"));

        HashMap<String, String> sort = new HashMap<>();
        sort.put(a.getLastPathSegment(), "9999");
        BookmarkDao.saveSortOrder(app, sort);
        c = cr.query(BrowserContract.Bookmarks.bookmarksUri, new String[]{"url"}, null, null, "sort desc");
        c.moveToFirst();
        assertEquals("http://a.example/", c.getString(0));
        c.close();

        HashSet<String> ids = new HashSet<>();
        ids.add(b.getLastPathSegment());
        BookmarkDao.deleteBookmarks(app, ids, "300");
        assertEquals(1, count(BrowserContract.Bookmarks.bookmarksUri, "deleted = 1 and dirty = 1 and modified = ?", "300"));
        assertEquals(1, count(b, null));

        ContentValues folder = new ContentValues();
        folder.put("title", "PC");
        cr.insert(BrowserContract.Bookmarks.folderUri, folder);
        assertEquals(1, count(BrowserContract.Bookmarks.folderUri, null));

        ContentValues visit = new ContentValues();
        visit.put("url", "http://a.example/");
        visit.put("date", 1L);
        cr.insert(BrowserContract.History.historyUri, visit);
        cr.insert(BrowserContract.History.historyUri, visit);
        assertEquals(1, count(BrowserContract.History.historyUri, "visits = 2"));
        assertEquals(1, count(BrowserContract.Combined.combinedUri, "bookmark = 1"));
        assertEquals(1, HistoryUtil.deleteHistoryItem(app, "http://a.example/"));
        assertEquals(0, count(BrowserContract.History.historyUri, null));
    }
}
