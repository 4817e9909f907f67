package com.veltetor.setting;

import static com.veltetor.Launcher.await;
import static com.veltetor.Launcher.toastText;
import static com.veltetor.setting.SettingsScreens.open;
import static com.veltetor.setting.SettingsScreens.openSettings;
import static com.veltetor.setting.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.webkit.CookieManager;

import com.browsermini.R;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.compat.BrowserContract;
import com.veltetor.database.UrlEnterInputDatabaseOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTracesSettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private File cached;

    /** A cookie, a visited page, a typed address and a cached file. */
    @Before
    public void browse() throws Exception {
        CookieManager.getInstance().setCookie("http://m.portal.example/", "sid=1");
        HistoryUtil.recordVisit(app, "http://m.portal.example/news", "News");
        new UrlEnterInputDatabaseOperator(app).insertRecord(null, "News", "http://m.portal.example/news", "0");
        cached = new File(app.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile() && cached.setLastModified(System.currentTimeMillis() - 60000));
    }

    private int historyCount() {
        try (Cursor c = app.getContentResolver().query(BrowserContract.History.historyUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theChosenKindsAreCleared() throws Exception {
        BrowsingTracesSettingsActivity traces = open(openSettings(), R.id.clear_cache_bar, BrowsingTracesSettingsActivity.class);
        tap(traces, R.id.clear_history_bar);
        tap(traces, R.id.clear_all_bar);
        String done = app.getString(R.string.clear_record_text);
        await(() -> done.equals(toastText()));
        assertNull(CookieManager.getInstance().getCookie("http://m.portal.example/"));
        assertEquals(0, new UrlEnterInputDatabaseOperator(app).getRecordCount());
        assertFalse(cached.exists());
        assertEquals(1, historyCount());
    }

    @Test
    public void nothingChosenClearsNothing() {
        BrowsingTracesSettingsActivity traces = open(openSettings(), R.id.clear_cache_bar, BrowsingTracesSettingsActivity.class);
        for (int row : new int[] {R.id.clear_input_traces_bar, R.id.clear_search_traces_bar, R.id.clear_history_bar,
                R.id.clear_cache_files_bar, R.id.clear_cookies_bar}) {
            tap(traces, row);
        }
        tap(traces, R.id.clear_all_bar);
        assertEquals(app.getString(R.string.clear_record_text_nocheck), toastText());
        assertEquals(1, historyCount());
        assertTrue(cached.exists());
    }
}
