package com.veltetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.browsermini.R;
import com.pelvivia.util.DefaultCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static String lastUrl(BrowserActivity activity) {
        return shadowOf(activity.getCurrentWebView()).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(BrowserActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Loads a page as the engine would: the URL is loaded and enters the tab's history. */
    private static void visit(BrowserActivity activity, String url) {
        activity.loadUrl(url);
        shadowOf(activity.getCurrentWebView()).pushEntryToHistory(url);
    }

    @Test
    public void launcherShowsTheBrowserWithTheAppStarted() {
        BrowserActivity activity = Launcher.startBrowser(launcher());

        assertNotNull(Browser.getApplication());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultCrashHandler);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("first_open_app_date"));
        assertEquals(activity.getString(R.string.title_bar_hint),
                ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tab_count_indicator)).getText().toString());
    }

    @Test
    public void viewIntentAndShortcutsOpenTheirUrl() {
        BrowserActivity activity = Launcher.startBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.portal.example/a")));
        assertEquals("http://m.portal.example/a", lastUrl(activity));

        for (String extra : new String[]{"searchShorcut", "urlShorcut"}) {
            activity = Launcher.startBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.portal.example/" + extra))
                    .putExtra(extra, true));
            assertEquals("http://m.portal.example/" + extra, lastUrl(activity));
        }
    }

    @Test
    public void bottomBarGoesBackForwardHomeAndStops() {
        BrowserActivity activity = Launcher.startBrowser(launcher());
        BrowserController controller = (BrowserController) activity.getController();
        Tab tab = controller.getCurrentTab();
        visit(activity, "http://m.portal.example/1");
        visit(activity, "http://m.portal.example/2");
        assertTrue(activity.findViewById(R.id.btn_back).isEnabled());

        click(activity, R.id.btn_back);
        assertEquals(1, shadowOf(tab.getWebView()).getGoBackInvocations());
        click(activity, R.id.btn_forward_or_stop);
        assertEquals(1, shadowOf(tab.getWebView()).getGoForwardInvocations());

        // While loading, the same button stops the page and shows the idle state again.
        controller.onProgressChanged(tab, 500);
        click(activity, R.id.btn_forward_or_stop);
        assertEquals(1, shadowOf(tab.getWebView()).getGoForwardInvocations());

        click(activity, R.id.btn_homepage);
        assertTrue(tab.isHomePage());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.home_page_container).getVisibility());
        // Forward from the home page returns to the page the tab showed.
        click(activity, R.id.btn_forward_or_stop);
        assertFalse(tab.isHomePage());
    }

    @Test
    public void tabSwitcherPicksAndOpensTabs() {
        BrowserActivity activity = Launcher.startBrowser(launcher());
        BrowserController controller = (BrowserController) activity.getController();
        activity.loadUrl("http://m.portal.example/first");
        Tab first = controller.getCurrentTab();

        click(activity, R.id.btn_tab_switch);
        AlertDialog switcher = (AlertDialog) ShadowDialog.getLatestDialog();
        switcher.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, controller.getTabs().getTabCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tab_count_indicator)).getText().toString());
        assertTrue(controller.getCurrentTab().isHomePage());

        click(activity, R.id.btn_tab_switch);
        switcher = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(switcher).clickOnItem(0);
        idle();
        assertEquals(first, controller.getCurrentTab());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.home_page_container).getVisibility());
    }

    @Test
    public void menuButtonShowsAndHidesTheMenu() {
        BrowserActivity activity = Launcher.startBrowser(launcher());
        BrowserController controller = (BrowserController) activity.getController();

        click(activity, R.id.btn_show_menu);
        assertTrue(controller.getBottomNavBar().getMenuPopupControl().isMenuShowing());
        click(activity, R.id.btn_show_menu);
        assertFalse(controller.getBottomNavBar().getMenuPopupControl().isMenuShowing());
    }

    @Test
    public void locationFixWithACityIsCachedAndBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        Browser app = Browser.getApplication();
        context.getSharedPreferences(LocationManagerProxy.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        app.getLocation();
        idle();
        assertNull(app.loc);

        context.getSharedPreferences(LocationManagerProxy.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("city", "北京市").commit();
        app.getLocation();
        app.stopLoction();
        idle();
        assertNull(app.loc);

        app.getLocation();
        idle();
        assertEquals("北京市", app.loc.getCity());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> Browser.LOCATIONACTION.equals(intent.getAction())));
    }

    @Test
    public void startCommandPrintsTheScreenAndWritesItsPicture() throws Exception {
        java.io.File png = new java.io.File("target/start-test.png");
        png.delete();
        System.setProperty("screen", png.getPath());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream console = System.out;
        System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
        try {
            new Launcher().start();
        } finally {
            System.setOut(console);
            System.clearProperty("screen");
        }
        assertTrue(out.toString("UTF-8").contains("TextView #title_bar"));
        assertTrue(out.toString("UTF-8").contains("ImageButton #btn_show_menu"));
        android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeFile(png.getPath());
        assertTrue(shot.getWidth() > 0 && shot.getHeight() > 0);
    }
}
