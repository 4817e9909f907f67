package com.veltetor.search;

import static android.os.Looper.getMainLooper;
import static com.veltetor.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.browsermini.R;
import com.veltetor.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeywordEnterTest {

    private static BrowserKeywordEnterActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(BrowserKeywordEnterActivity.class,
                new Intent(app, BrowserKeywordEnterActivity.class)).setup().get();
    }

    @Test
    public void homeSearchBarSearchesWithTheChosenEngineAndKeepsClearableRecords() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        browser.findViewById(R.id.search_layout).performClick();
        Intent request = shadowOf(browser).getNextStartedActivity();
        BrowserKeywordEnterActivity screen = Robolectric.buildActivity(BrowserKeywordEnterActivity.class, request).setup().get();
        screen.findViewById(R.id.enter_icon_ll).performClick();
        ListView engines = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UrlEnterTest.click(engines, 1);
        ImageView homeIcon = (ImageView) browser.findViewById(R.id.nav_search_img);
        assertEquals(R.drawable.search_engine_sougou, shadowOf(homeIcon.getDrawable()).getCreatedFromResId());

        Intent result = UrlEnterTest.go(screen, "cats");
        shadowOf(browser).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("http://wap.sogou.com/web/searchList.jsp?keyword=cats",
                shadowOf(browser.getCurrentWebView()).getLastLoadedUrl());
        await(() -> !UrlEnterTest.records("cats").isEmpty());
        assertEquals("0", UrlEnterTest.records("cats"));

        ListView list = (ListView) open().findViewById(R.id.url_tip_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(1, adapter.getWrappedAdapter().getCount());
        adapter.getView(1, null, list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("", UrlEnterTest.records("cats"));
    }
}
