package com.veltetor.commwebsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.compat.BrowserContract;
import com.veltetor.dragdropgrid.LightAppsPage;
import com.veltetor.js.AddCommonBeanJs;
import com.veltetor.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddQuickLinkTest {

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString();
    }

    private static AddQuickLinkActivity started(LightAppsPage page) {
        Intent next = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(AddQuickLinkActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddQuickLinkActivity.class, next).setup().visible().get();
    }

    private static void type(AddQuickLinkActivity screen, String name, String url) {
        ((TextView) screen.findViewById(R.id.text_edit)).setText(name);
        ((TextView) screen.findViewById(R.id.url_edittext)).setText(url);
    }

    @Test
    public void plusOpensTheScreenAndATypedLinkShowsOnTheGrid() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        page.longPress("+");
        AddQuickLinkActivity screen = started(page);
        assertFalse(screen.findViewById(R.id.addurlbutton).isEnabled());
        type(screen, "知乎", "");
        assertFalse(screen.findViewById(R.id.addurlbutton).isEnabled());

        type(screen, "新浪", "http://m.sina.example/");
        screen.findViewById(R.id.addurlbutton).performClick();
        assertEquals("网址已存在", toast());
        assertFalse(screen.isFinishing());

        type(screen, "知乎", "m.zhihu.example");
        screen.findViewById(R.id.addurlbutton).performClick();
        assertTrue(screen.isFinishing());
        page.waitFor(() -> page.cell("知乎") != null);
        List<String> titles = page.titles();
        assertEquals("知乎", titles.get(titles.size() - 2));
        assertEquals("http://m.zhihu.example", page.cell("知乎").getBean().getUrl());
    }

    @Test
    public void bookmarksAndHistoryFillTheFields() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "搜狐");
        bookmark.put("url", "http://m.sohu.example/");
        bookmark.put("parent", 10000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.Bookmarks.bookmarksUri, bookmark);
        ContentValues visit = new ContentValues();
        visit.put("title", "凤凰网");
        visit.put("url", "https://m.ifeng.example/");
        visit.put("date", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.History.historyUri, visit);

        page.longPress("+");
        AddQuickLinkActivity screen = started(page);
        pick(page, screen, 0, "搜狐");
        assertEquals("http://m.sohu.example/", ((TextView) screen.findViewById(R.id.url_edittext)).getText().toString());
        pick(page, screen, 1, "凤凰网");
        screen.findViewById(R.id.addurlbutton).performClick();
        page.waitFor(() -> page.cell("凤凰网") != null);
        // An https address is kept as it is.
        assertEquals("https://m.ifeng.example/", page.cell("凤凰网").getBean().getUrl());
    }

    /** Taps the first row of the tab's list once it has loaded. */
    private static void pick(LightAppsPage page, AddQuickLinkActivity screen, int tab, String title) throws Exception {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        page.waitFor(() -> list(screen, tab) != null && list(screen, tab).getCount() > 0);
        AdapterView<?> list = list(screen, tab);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(title, ((TextView) screen.findViewById(R.id.text_edit)).getText().toString());
    }

    private static AdapterView<?> list(AddQuickLinkActivity screen, int tab) {
        android.support.v4.app.Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        if (shown == null || shown.getView() == null) {
            return null;
        }
        // The support library wraps a fragment's view in a frame.
        AdapterView<?> bookmarks = (AdapterView<?>) shown.getView().findViewById(R.id.bookmark_listview);
        return bookmarks != null ? bookmarks : (AdapterView<?>) ((ViewGroup) shown.getView()).getChildAt(0);
    }

    @Test
    public void pageBridgeAddsALinkAndOpensTheScreen() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        AddCommonBeanJs bridge = (AddCommonBeanJs) shadowOf(page.activity.getCurrentWebView()).getJavascriptInterface("AddCommonBeanJs");
        bridge.add("知乎", "http://m.zhihu.example/", "http://img2.cdn.example/zhihu.png");
        assertEquals("已添加到应用", toast());
        page.waitFor(() -> page.cell("知乎") != null && page.cell("知乎").getWidth() > 0);
        bridge.add("知乎", "http://m.zhihu.example/", "");
        assertEquals("应用中已有此网址", toast());

        // A new link wears a badge until its first tap.
        View badge = page.cell("知乎").findViewById(R.id.fast_link_item_new_icon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        page.tap("知乎");
        assertEquals("http://m.zhihu.example/", shadowOf(page.activity.getCurrentWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, badge.getVisibility());
        for (CommendSiteBean site : FastLinkManager.getDeskTopSites(page.activity)) {
            assertEquals(site.getTitle(), 0, site.getNewItem());
        }

        bridge.getBeans();
        page.idle();
        String sent = shadowOf(page.activity.getCurrentWebView()).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith("javascript:getCommonBeanUrls('" + Md5Util.md5("http://m.portal.example/?android1") + ","));
        assertTrue(sent, sent.endsWith(Md5Util.md5("http://m.zhihu.example/") + "')"));

        bridge.addByUser();
        started(page);
    }

    @Test
    public void aLinkAddedBeforeTheGridIsBuiltShowsWhenItIs() throws Exception {
        LightAppsPage page = LightAppsPage.start(false);
        ((AddCommonBeanJs) shadowOf(page.activity.getCurrentWebView()).getJavascriptInterface("AddCommonBeanJs"))
                .add("Otter Wiki", "http://otter.wiki.example/", "");
        page.idle();
        page.show();
        page.waitFor(() -> page.cell("Otter Wiki") != null);
        assertEquals("http://otter.wiki.example/", page.cell("Otter Wiki").getBean().getUrl());
    }
}
