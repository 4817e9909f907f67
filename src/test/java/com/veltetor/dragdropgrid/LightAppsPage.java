package com.veltetor.dragdropgrid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.browsermini.R;
import com.browsermini.stubs.QuickLinkStub;
import com.browsermini.stubs.StubServer;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.Launcher;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.database.CommendDatabaseHelper;
import com.veltetor.homepages.HomeTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The browser started as the launcher does, on its home page's light apps page (page 3). */
public final class LightAppsPage {

    public final BrowserActivity activity;
    public final BrowserController controller;

    /** A fresh start, shown on the light apps page. */
    public static LightAppsPage open() throws Exception {
        return start(false).show();
    }

    /**
     * A fresh start on the home page's first page: the quick links database and the home page's
     * singletons of earlier tests are dropped; a first start keeps the app's first launch flag.
     */
    public static LightAppsPage start(boolean firstStart) throws Exception {
        HomeTestSupport.forgetSingletons();
        java.lang.reflect.Field instance = CommendDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((CommendDatabaseHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        QuickLinkStub.requests.clear();
        StubServer.start();
        if (!firstStart) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("first_open_default_browser_code60", false).commit();
        }
        return new LightAppsPage();
    }

    /**
     * The browser started again, with the links kept from before; its ask to the server is
     * awaited, so that it cannot land in a later test.
     */
    public static LightAppsPage reopen() throws Exception {
        int asked = QuickLinkStub.requests.size();
        LightAppsPage page = new LightAppsPage().show();
        page.waitFor(() -> QuickLinkStub.requests.size() > asked);
        return page;
    }

    private LightAppsPage() throws Exception {
        activity = Launcher.startBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        controller = (BrowserController) activity.getController().getUi();
    }

    /** Goes to the light apps page (page 3) and waits until the grid shows the server's list (version 3). */
    public LightAppsPage show() throws Exception {
        HomeTestSupport.text(activity.findViewById(R.id.sliding_tabs), "应用").performClick();
        waitFor(() -> cell("京东") != null && cell("京东").getWidth() > 0);
        return this;
    }

    public DragDropGridView grid() {
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scroll_view);
        return scroll.getChildCount() == 0 ? null : (DragDropGridView) scroll.getChildAt(0);
    }

    /** The grid's cell with this title, or null. */
    public FastLinkItemView cell(String title) {
        DragDropGridView grid = grid();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            FastLinkItemView cell = (FastLinkItemView) grid.getChildAt(i);
            if (title.equals(cell.isAddPage() ? "+" : cell.getBean().getTitle()) && cell.getVisibility() == View.VISIBLE) {
                return cell;
            }
        }
        return null;
    }

    /** A finger down on the cell: the grid hit-tests by screen position. */
    public void press(View cell) {
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        grid().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, 0));
    }

    public void tap(String title) {
        press(cell(title));
        grid().performClick();
        release();
    }

    public void longPress(String title) {
        press(cell(title));
        grid().performLongClick();
        release();
    }

    /** A drag event at (x, y) of the grid. */
    public void drag(int action, float x, float y) {
        grid().onDrag(grid(), DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
    }

    /** The titles of the grid's cells by place, the add button as "+". */
    public List<String> titles() {
        String[] byIndex = new String[grid().getChildCount()];
        for (int i = 0; i < byIndex.length; i++) {
            FastLinkItemView cell = (FastLinkItemView) grid().getChildAt(i);
            byIndex[cell.getIndex()] = cell.isAddPage() ? "+" : cell.getBean().getTitle();
        }
        return Arrays.asList(byIndex);
    }

    /** The titles of the links on the desktop, as stored. */
    public List<String> stored() {
        List<String> titles = new ArrayList<>();
        for (CommendSiteBean site : FastLinkManager.getDeskTopSitesOnPage(activity, 0)) {
            titles.add(site.getTitle());
        }
        return titles;
    }

    private void release() {
        long now = SystemClock.uptimeMillis();
        grid().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s); when no task is due the
     * clock moves on by a frame and the window is drawn (which finishes the pager's scroll).
     */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            looper.idleFor(Duration.ofMillis(16));
            View decor = activity.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(5);
        }
    }
}
