package com.veltetor.shortCuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.browsermini.R;
import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;
import com.veltetor.StartBrowserActivity;
import com.veltetor.search.UrlEnterTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchShortcutTest {

    @After
    public void tearDown() {
        AppSettings.setPrivateMode(false);
    }

    /** The shortcut that the app's first start asks the launcher to install for the search screen. */
    private static Intent installedShortcut() throws InterruptedException {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        for (int i = 0; i < 50; i++) {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())
                        && BaiduActivity.class.getName().equals(target.getComponent().getClassName())) {
                    return target;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no search shortcut installed");
    }

    private static Intent search(Intent shortcut, String text) {
        BaiduActivity screen = Robolectric.buildActivity(BaiduActivity.class, shortcut).setup().get();
        ((EditText) screen.findViewById(R.id.baidu_backedittext)).setText(text);
        screen.findViewById(R.id.baidu_button).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void installedShortcutSearchesInTheBrowserAndKeepsTheInput() throws Exception {
        Intent start = search(installedShortcut(), "weather");
        assertEquals(StartBrowserActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("searchShorcut", false));
        assertEquals("http://m.baidu.com/s?from=YOUR_PARTNER_ID&word=weather", start.getDataString());
        assertEquals("0", UrlEnterTest.records("weather"));

        BrowserActivity browser = Launcher.startBrowser(start);
        assertEquals(start.getDataString(), shadowOf(browser.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void siteTilesOpenTheirSiteAndIncognitoInputIsNotKept() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), BaiduActivity.class);
        BaiduActivity screen = Robolectric.buildActivity(BaiduActivity.class, shortcut).setup().get();
        screen.findViewById(R.id.baidu_nav_news).performClick();
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://sina.cn/", start.getDataString());
        assertTrue(start.getBooleanExtra("urlShorcut", false));

        AppSettings.setPrivateMode(true);
        search(shortcut, "secret");
        assertEquals("", UrlEnterTest.records("secret"));
    }

    @Test
    public void blankTextDoesNothing() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), BaiduActivity.class);
        BaiduActivity screen = Robolectric.buildActivity(BaiduActivity.class, shortcut).setup().get();
        ((EditText) screen.findViewById(R.id.baidu_backedittext)).setText("   ");
        screen.findViewById(R.id.baidu_button).performClick();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", UrlEnterTest.records("   "));
    }
}
