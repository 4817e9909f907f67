package com.veltetor.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.browsermini.R;
import com.veltetor.database.BrowserDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeywordEnterTest {

    /** The app keeps its database helper in a static field: each test's application gets its own. */
    @Before
    public void setUp() {
        BrowserDatabaseHelper.resetInstance();
    }

    private static BrowserKeywordEnterActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(BrowserKeywordEnterActivity.class,
                new Intent(app, BrowserKeywordEnterActivity.class)).setup().get();
    }

    @Test
    public void chosenEngineSearchesAndKeepsARecordThatCanBeCleared() throws Exception {
        BrowserKeywordEnterActivity screen = open();
        screen.findViewById(R.id.enter_icon_ll).performClick();
        ListView engines = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UrlEnterTest.click(engines, 1);
        String kept = PreferenceManager.getDefaultSharedPreferences(screen).getString("currentSearch", null);
        assertEquals("搜狗", SearchEngine.fromKey(kept).name);

        Intent result = UrlEnterTest.go(screen, "cats");
        assertEquals("http://wap.sogou.com/web/searchList.jsp?keyword=cats", result.getDataString());
        for (int i = 0; i < 50 && UrlEnterTest.records("cats").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("0", UrlEnterTest.records("cats"));

        ListView list = (ListView) open().findViewById(R.id.url_tip_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(1, adapter.getWrappedAdapter().getCount());
        adapter.getView(1, null, list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("", UrlEnterTest.records("cats"));
    }
}
