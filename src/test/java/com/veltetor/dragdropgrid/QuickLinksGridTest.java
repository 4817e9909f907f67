package com.veltetor.dragdropgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.DragEvent;
import android.view.View;

import com.browsermini.R;
import com.browsermini.stubs.QuickLinkStub;
import com.veltetor.BrowserActivity;
import com.veltetor.commwebsite.CommendContract;
import com.veltetor.js.AddCommonBeanJs;
import com.veltetor.homepages.HomeTestSupport;
import com.veltetor.homepages.view.HomeContentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuickLinksGridTest {

    private static final List<String> SERVER_LIST = Arrays.asList("网址导航", "热门新闻", "百度", "新浪", "淘宝", "京东");

    private static String lastUrl(LightAppsPage page) {
        return shadowOf(page.activity.getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void gridShowsTheServersLinksAndTheNextStartAsksWithItsVersion() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        assertEquals(Arrays.asList("网址导航", "热门新闻", "百度", "新浪", "淘宝", "京东", "+"), page.titles());
        assertEquals(SERVER_LIST, page.stored());
        assertEquals("0", QuickLinkStub.requests.get(0).get("version"));
        assertEquals("browsermini", QuickLinkStub.requests.get(0).get("channel"));
        assertEquals("3", RuntimeEnvironment.getApplication().getSharedPreferences("update_fastlink", Context.MODE_PRIVATE)
                .getString("grid_version", null));

        LightAppsPage next = LightAppsPage.reopen();
        assertEquals("3", QuickLinkStub.requests.get(1).get("version"));
        assertEquals(SERVER_LIST, next.stored());
    }

    /** The real first start: its default links are stored alongside the server's answer, each once. */
    @Test
    public void firstStartShowsEachLinkOnceAndStoresNoAddButton() throws Exception {
        LightAppsPage page = LightAppsPage.start(true);
        HomeTestSupport.text(page.activity.findViewById(R.id.sliding_tabs), "应用").performClick();
        page.waitFor(() -> page.cell("百度") != null);
        // The links it shows are stored: the server's answer, asked for once they show, comes after them.
        assertTrue(page.stored().containsAll(Arrays.asList("网址导航", "热门新闻", "百度")));
        assertEquals(0, rows("link=?", "goto_add_page"));

        page.show();
        assertEquals(Arrays.asList("网址导航", "热门新闻", "百度", "新浪", "淘宝", "京东", "+"), page.titles());
        assertEquals(SERVER_LIST, page.stored());
        // The six links and the one the server keeps off the desktop.
        assertEquals(7, rows(null));
    }

    /** Leaving the browser while the first start still stores its links: the links' arrival crashes nothing. */
    @Test
    public void leavingWhileTheLinksLoadCrashesNothing() throws Exception {
        LightAppsPage page = LightAppsPage.start(true);
        HomeTestSupport.text(page.activity.findViewById(R.id.sliding_tabs), "应用").performClick();
        page.waitFor(() -> page.grid() != null);
        page.activity.finish();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(page.activity), "controller")).pause().stop().destroy();
        for (long end = System.currentTimeMillis() + 5000; rows(null) == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        page.idle();
    }

    private static int rows(String where, String... args) {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CommendContract.contentUri, null, where, args, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void tapOpensTheLinkInTheCurrentTab() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        page.tap("百度");
        assertEquals("http://m.baidu.com/?from=BAIDU_PARTNER_ID", lastUrl(page));
        page.activity.getController().getUi().getCurrentTab().goBack();
        page.tap("+");
        assertEquals("http://app.quicklinks.example/addgrid/index.htm#mod:c=tj", lastUrl(page));
        page.activity.getController().getUi().getCurrentTab().goBack();
        page.tap("热门新闻");
        page.waitFor(() -> HomeTestSupport.home(page.activity).getCurrentHomePageIndex() == 1);
    }

    @Test
    public void longPressEntersEditModeAndATapOnTheStripEndsIt() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        HomeContentLayout home = HomeTestSupport.home(page.activity);
        page.longPress("百度");
        assertTrue(home.isLocked());
        assertTrue(page.controller.isEditModeUiShown());
        assertEquals(View.VISIBLE, page.cell("新浪").findViewById(R.id.fast_link_item_delete_icon).getVisibility());
        assertEquals(View.INVISIBLE, page.cell("百度").findViewById(R.id.fast_link_item_delete_icon).getVisibility());
        assertNull(page.cell("+"));
        page.tap("新浪");
        assertNull(lastUrl(page));

        page.controller.getEditModeUi().performClick();
        page.idle();
        assertFalse(home.isLocked());
        assertFalse(page.controller.isEditModeUiShown());
        assertEquals(View.INVISIBLE, page.cell("新浪").findViewById(R.id.fast_link_item_delete_icon).getVisibility());
        assertNotNull(page.cell("+"));
    }

    /** Long-presses the link and drops it on the middle of the other. */
    private static void dragOnto(LightAppsPage page, String title, String onto) {
        View from = page.cell(title);
        View to = page.cell(onto);
        page.longPress(title);
        page.drag(DragEvent.ACTION_DRAG_STARTED, from.getLeft() + 5, from.getTop() + from.getHeight() / 2f);
        float x = to.getLeft() + to.getWidth() / 2f, y = to.getTop() + to.getHeight() / 2f;
        page.drag(DragEvent.ACTION_DRAG_LOCATION, x, y);
        page.drag(DragEvent.ACTION_DROP, x, y);
        page.drag(DragEvent.ACTION_DRAG_ENDED, x, y);
    }

    @Test
    public void dragReordersAndTheOrderIsKept() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        dragOnto(page, "网址导航", "京东");
        List<String> moved = Arrays.asList("热门新闻", "百度", "新浪", "淘宝", "京东", "网址导航");
        page.waitFor(() -> page.stored().equals(moved));
        assertEquals(moved, page.titles().subList(0, 6));

        assertEquals(moved, LightAppsPage.reopen().titles().subList(0, 6));
    }

    /** A link dropped on the first row takes that place: the strip above the page is not the first row. */
    @Test
    public void dragOntoTheFirstRowReorders() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        dragOnto(page, "京东", "热门新闻");
        List<String> moved = Arrays.asList("网址导航", "京东", "热门新闻", "百度", "新浪", "淘宝");
        page.waitFor(() -> page.stored().equals(moved));
        assertEquals(moved, page.titles().subList(0, 6));
    }

    @Test
    public void deleteRemovesTheUsersLinkAndHidesADefaultOne() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        ((AddCommonBeanJs) shadowOf(page.activity.getCurrentWebView()).getJavascriptInterface("AddCommonBeanJs"))
                .add("知乎", "http://m.zhihu.example/", "");
        page.waitFor(() -> page.cell("知乎") != null && page.cell("知乎").getWidth() > 0);
        page.longPress("百度");
        for (String title : new String[]{"淘宝", "知乎"}) {
            page.cell(title).findViewById(R.id.fast_link_item_delete_icon).performClick();
            page.waitFor(() -> page.cell(title) == null);
        }
        List<String> left = Arrays.asList("网址导航", "热门新闻", "百度", "新浪", "京东");
        page.waitFor(() -> page.stored().equals(left));
        ContentResolver resolver = page.activity.getContentResolver();
        try (Cursor zhihu = resolver.query(CommendContract.contentUri, null, "title=?", new String[]{"知乎"}, null);
             Cursor taobao = resolver.query(CommendContract.contentUri, null, "title=? and isDeledByUser=1", new String[]{"淘宝"}, null)) {
            assertEquals(0, zhihu.getCount());
            assertEquals(1, taobao.getCount());
        }
        List<String> shown = new ArrayList<>(left);
        shown.add("+");
        assertEquals(shown, LightAppsPage.reopen().titles());
    }

    @Test
    public void droppingOnTheStripSendsTheLinkToTheDesktop() throws Exception {
        LightAppsPage page = LightAppsPage.open();
        View sina = page.cell("新浪");
        page.longPress("新浪");
        page.drag(DragEvent.ACTION_DRAG_STARTED, sina.getLeft() + 5, sina.getTop() + 5);
        // The strip's place, in the grid's coordinates.
        int[] grid = new int[2], strip = new int[2];
        page.grid().getLocationOnScreen(grid);
        page.controller.getEditModeUi().getLocationOnScreen(strip);
        float y = strip[1] - grid[1] + 10;
        page.drag(DragEvent.ACTION_DRAG_LOCATION, 20, y);
        page.drag(DragEvent.ACTION_DROP, 20, y);
        page.drag(DragEvent.ACTION_DRAG_ENDED, 20, y);
        page.waitFor(() -> shortcut() != null);
        Intent shortcut = shortcut();
        assertEquals("新浪", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(64, ((Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("http://m.sina.example/", open.getDataString());
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SERVER_LIST, page.stored());
    }

    private static Intent shortcut() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())
                    && "新浪".equals(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                return sent;
            }
        }
        return null;
    }
}
