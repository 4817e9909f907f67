package com.veltetor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.BrowserActivity;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkDao;
import com.veltetor.database.BrowserDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {

    @Before
    public void setUp() {
        BrowserDatabaseHelper.resetInstance();
    }

    @Test
    public void listsAndOpens() throws Exception {
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://a.example/", "甲", "100");
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://b.example/", "乙", "200");
        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        BookmarkSyncTest.await(() -> ((ListView) activity.findViewById(R.id.bookmark_listview)).getChildCount() == 2);
        ListView list = activity.findViewById(R.id.bookmark_listview);
        View first = list.getChildAt(0);
        assertEquals("乙", ((TextView) first.findViewById(R.id.urlname)).getText().toString());
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://b.example/", open.getDataString());
    }
}
