package com.veltetor.menu;

import static com.veltetor.Launcher.await;
import static com.veltetor.Launcher.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.compat.BrowserContract;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.fileexplorer.FileSearchPagerActivity;
import com.veltetor.view.FullScreenToggleView;
import com.veltetor.widget.BrowserProgressBar;
import com.veltetor.widget.ScrollLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private BrowserActivity activity;
    private ViewGroup container;

    @Before
    public void setUp() {
        com.browsermini.stubs.StubServer.start();
        AccountManager.reset();
        MenuPrefs.setShowMenu(org.robolectric.RuntimeEnvironment.getApplication(), false);
    }

    /** Runs what the last tap posted, such as the bottom bar's re-enabling of clicks. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        container = activity.findViewById(R.id.popup_menu_container);
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the menu button; the popup ignores a tap within 150 ms of the last one that opened it. */
    private void openMenu() {
        try {
            Thread.sleep(160);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(R.id.btn_show_menu).performClick();
        settle();
    }

    private View menuItem(int id) {
        return container.findViewById(id);
    }

    /** Taps a tool and lets the popup's 40 ms hide and 50 ms action run. */
    private void tapTool(int id) {
        openMenu();
        menuItem(id).performClick();
        settle();
    }

    private int backgroundColor(int id) {
        return ((android.graphics.drawable.ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private WebView loadPage(String url) {
        activity.loadUrl(url);
        settle();
        return activity.getCurrentWebView();
    }

    @Test
    public void menuButtonSpringsThePopupOpenAndTheShadeClosesIt() {
        start();
        openMenu();
        assertEquals(1, container.getChildCount());
        // At rest open: the content sits at the spring's near end and the shade is fully shown.
        assertEquals(30f, menuItem(R.id.content).getTranslationY(), 0.5f);
        assertEquals(1f, menuItem(R.id.shadow_view).getAlpha(), 0.01f);
        assertTrue(activity.findViewById(R.id.btn_show_menu).isSelected());

        menuItem(R.id.shadow_view).performClick();
        settle();
        assertEquals(0, container.getChildCount());
        assertFalse(activity.findViewById(R.id.btn_show_menu).isSelected());
    }

    @Test
    public void swipingThePagerMovesToTheToolsPageAndTheIndicatorFollows() {
        start();
        openMenu();
        ScrollLayout pager = (ScrollLayout) menuItem(R.id.pager_menu);
        ViewGroup dots = (ViewGroup) menuItem(R.id.indicator_group);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
        settle();

        assertEquals(1, pager.getCurScreen());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
    }

    @Test
    public void theHeaderShowsTheSignInPromptOrTheUserAndOpensTheUserCenter() throws Exception {
        start();
        openMenu();
        TextView login = (TextView) menuItem(R.id.menu_login);
        assertEquals(activity.getString(R.string.login_fast_str), login.getText().toString());
        login.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, container.getChildCount());

        AccountManager.saveAccount("1001", "3001", "token", "sec", "reader", "读者");
        openMenu();
        assertEquals("读者", login.getText().toString());
        // The avatar comes from the account server.
        android.widget.ImageView portrait = (android.widget.ImageView) menuItem(R.id.portrait_img);
        await(() -> portrait.getDrawable() != null);
    }

    @Test
    public void firstPageRefreshesSharesAndBookmarksTheCurrentPage() throws Exception {
        start();
        WebView page = loadPage("http://pages.example/a.html");
        openMenu();
        menuItem(R.id.menu_refresh).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(0, container.getChildCount());

        openMenu();
        menuItem(R.id.menu_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://pages.example/a.html"));

        openMenu();
        menuItem(R.id.menu_add_bookmark).performClick();
        assertEquals("已添加到书签", toastText());
        await(() -> bookmarkRows("http://pages.example/a.html") == 1);
    }

    private int bookmarkRows(String url) {
        try (Cursor c = activity.getContentResolver().query(BrowserContract.Bookmarks.bookmarksUri, null,
                "url = ? and deleted = 0", new String[] {url}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void nightModeLaysTheMaskOverTheWindowAndTakesItOff() {
        start();
        BrowserController ui = (BrowserController) activity.getController();
        tapTool(R.id.menu_0);
        assertTrue(AppSettings.getInstance().isNightMode());
        assertNotNull(ui.getTabManager().getParent());
        assertEquals(activity.getColor(R.color.bottom_nav_bar_background_night), backgroundColor(R.id.bottom_nav_bar_container));

        openMenu();
        assertEquals(activity.getColor(R.color.menu_bg_n), backgroundColor(R.id.content_layout));
        assertTrue(((android.widget.CompoundButton) menuItem(R.id.menu_0)).isChecked());
        menuItem(R.id.menu_0).performClick();
        settle();
        assertFalse(AppSettings.getInstance().isNightMode());
        assertNull(ui.getTabManager().getParent());
    }

    @Test
    public void noImageModeStopsThePagesImagesWithAToast() {
        start();
        WebView page = loadPage("http://pages.example/a.html");
        tapTool(R.id.menu_1);
        assertTrue(AppSettings.isNoImageMode(activity));
        assertTrue(page.getSettings().getBlockNetworkImage());
        assertEquals("开启无图模式，图片不显示", toastText());
    }

    @Test
    public void fullScreenHidesTheBarsAndTheFloatingButtonDragsSnapsAndLeavesIt() {
        start();
        tapTool(R.id.menu_2);
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_container).getVisibility());
        ViewGroup root = activity.findViewById(R.id.browser_root);
        FullScreenToggleView exit = (FullScreenToggleView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, exit.getVisibility());
        // It first shows whole at the page's bottom right.
        assertEquals(root.getWidth(), exit.getRight());
        assertEquals(root.getHeight(), exit.getBottom());

        // Dragged toward the left half, it snaps to the left edge and keeps that place.
        long t = SystemClock.uptimeMillis();
        float x = exit.getLeft() + 10, y = exit.getTop() + 10;
        exit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        exit.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, y - 100, 0));
        exit.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, y - 100, 0));
        settle();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) exit.getLayoutParams()).leftMargin);
        assertEquals(0, activity.getSharedPreferences("fullscreen_preference", 0).getInt("octopus_left_marg", -1));
        int top = ((ViewGroup.MarginLayoutParams) exit.getLayoutParams()).topMargin;

        // The next start is in full screen still, with the button where it was left.
        start();
        settle();
        root = activity.findViewById(R.id.browser_root);
        exit = (FullScreenToggleView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) exit.getLayoutParams()).leftMargin);
        assertEquals(top, ((ViewGroup.MarginLayoutParams) exit.getLayoutParams()).topMargin);
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());

        exit.performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, exit.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("full_mode", true));
        openMenu();
        assertFalse(((android.widget.CompoundButton) menuItem(R.id.menu_2)).isChecked());
    }

    @Test
    public void privateModeShowsTheIncognitoIcon() {
        start();
        tapTool(R.id.menu_3);
        assertTrue(AppSettings.privateMode);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("InPrivate", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incognito_icon).getVisibility());
        assertEquals("开启无痕模式，清除浏览痕迹", toastText());

        tapTool(R.id.menu_3);
        assertFalse(AppSettings.privateMode);
        assertEquals(View.GONE, activity.findViewById(R.id.incognito_icon).getVisibility());
    }

    @Test
    public void theProgressBarUnderTheTitleFollowsThePageLoad() {
        start();
        WebView page = loadPage("http://pages.example/a.html");
        BrowserProgressBar bar = activity.findViewById(R.id.progress_bar);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(400, bar.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theFirstOpeningShowsTheToolsPageThenSlidesBack() {
        MenuPrefs.setShowMenu(org.robolectric.RuntimeEnvironment.getApplication(), true);
        start();
        activity.findViewById(R.id.btn_show_menu).performClick();
        ScrollLayout pager = (ScrollLayout) menuItem(R.id.pager_menu);
        assertEquals(1, pager.getCurScreen());
        settle();
        assertEquals(0, pager.getCurScreen());
        assertFalse(MenuPrefs.isShowMenu(activity));
    }

    @Test
    public void aTapWithin150msOfTheLastOneIsIgnored() throws Exception {
        start();
        MenuPopup popup = ((BrowserController) activity.getController()).getBottomNavBar().getMenuPopupControl();
        assertFalse(popup.isRapidClick());
        Thread.sleep(5);
        assertTrue(popup.isRapidClick());
        Thread.sleep(100);
        // The throttled tap did not move the window: 105 ms after the first, still inside it.
        assertTrue(popup.isRapidClick());
        Thread.sleep(100);
        assertFalse(popup.isRapidClick());
    }

    @Test
    public void onTheHomePageRefreshAndBookmarkAreOffAndUncheckingABookmarkDropsIt() throws Exception {
        start();
        openMenu();
        assertFalse(menuItem(R.id.menu_refresh).isEnabled());
        assertFalse(menuItem(R.id.menu_add_bookmark).isEnabled());
        assertTrue(menuItem(R.id.menu_share).isEnabled());

        menuItem(R.id.shadow_view).performClick();
        loadPage("http://pages.example/b.html");
        openMenu();
        View bookmark = menuItem(R.id.menu_add_bookmark);
        assertTrue(bookmark.isEnabled());
        bookmark.performClick();
        await(() -> bookmarkRows("http://pages.example/b.html") == 1);  // saved in the background
        bookmark.performClick();
        assertEquals(0, bookmarkRows("http://pages.example/b.html"));
        assertEquals("已从书签中删除", toastText());
    }

    @Test
    public void aScreenshotWithoutStorageIsRefused() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        start();
        tapTool(R.id.menu_5);
        assertEquals("SD卡不可用", toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDownloadsEntryCountsTheRunningDownloads() {
        start();
        openMenu();
        assertEquals(View.GONE, menuItem(R.id.menu_download_count).getVisibility());
        menuItem(R.id.shadow_view).performClick();
        settle();

        DownloadManager downloads = new DownloadManager(activity);
        downloads.enqueue(new DownloadManager.DownloadRequest(android.net.Uri.parse("http://localhost/sample.bin")));
        downloads.pauseDownload(downloads.enqueue(new DownloadManager.DownloadRequest(android.net.Uri.parse("http://localhost/sample.bin"))));
        openMenu();
        TextView count = (TextView) menuItem(R.id.menu_download_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        start();
        Class<?>[] screens = {HistoryAndFavoriteActivity.class, DownLoadPagerActivity.class, FileSearchPagerActivity.class};
        int[] entries = {R.id.menu_history, R.id.menu_download, R.id.menu_files};
        for (int i = 0; i < entries.length; i++) {
            openMenu();
            menuItem(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(0, container.getChildCount());
        }
    }
}
