package com.veltetor.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.compat.BrowserContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {

    private HistoryAndFavoriteActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        HistoryUtil.recordVisit(RuntimeEnvironment.getApplication(), "http://today.example/", "今天的页");
        ContentValues old = new ContentValues();
        old.put("url", "http://old.example/");
        old.put("title", "旧页");
        old.put("date", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.History.historyUri, old);
        activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        list = activity.findViewById(R.id.history_list);
        BookmarkSyncTest.await(() -> list.getChildCount() == 4);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.history_group_title);
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.history_title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void groupsByDayOpensAndBookmarks() throws Exception {
        assertEquals("今天", texts().get(0));
        assertEquals("今天的页", texts().get(1));
        assertEquals("旧页", texts().get(3));
        list.getChildAt(1).findViewById(R.id.star_right_layout).performClick();
        BookmarkSyncTest.await(() -> BookmarkSyncTest.rows("url = ?", "http://today.example/").contains("今天的页"));
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertEquals("http://old.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearEmptiesTheHistory() throws Exception {
        TextView clear = activity.findViewById(R.id.activity_hf_manage);
        assertEquals(HistoryAndFavoriteActivity.HISTORY_CLEAR_TEXT, clear.getText().toString());
        clear.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        BookmarkSyncTest.await(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
