package com.veltetor.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.browsermini.R;
import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.compat.BrowserContract;
import com.veltetor.database.BrowserDatabaseHelper;
import com.veltetor.database.UrlEnterInputDatabaseOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UrlEnterTest {

    @After
    public void tearDown() {
        AppSettings.setPrivateMode(false);
        AppSettings.getInstance().setNightMode(false);
    }

    public static BrowserUrlEnterActivity open(String currentUrl) {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(BrowserUrlEnterActivity.class,
                new Intent(app, BrowserUrlEnterActivity.class).putExtra("currentUrl", currentUrl)).setup().get();
    }

    /** Types the text and taps Go; the screen acts 200 ms later. */
    public static Intent go(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.url)).setText(text);
        screen.findViewById(R.id.browser_go_btn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(screen).getResultIntent();
    }

    /**
     * The types of the input records with this text. Read on a connection of its own: the app
     * closes its shared connection after each write, also from its worker threads.
     */
    public static String records(String text) {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(
                BrowserDatabaseHelper.getInstance(app).getDatabaseName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select typeId from UrlEnter_InputRecord where Url = ?", new String[]{text});
        StringBuilder types = new StringBuilder();
        while (c.moveToNext()) {
            types.append(c.getString(0));
        }
        db.close();
        return types.toString();
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void titleBarOpensTheEntryAndGoLoadsTheUrlAndRecordsIt() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.loadUrl("http://a.example/page");
        browser.findViewById(R.id.title_bar).performClick();
        Intent request = shadowOf(browser).getNextStartedActivity();
        BrowserUrlEnterActivity screen = Robolectric.buildActivity(BrowserUrlEnterActivity.class, request).setup().get();
        assertEquals("http://a.example/page", ((EditText) screen.findViewById(R.id.url)).getText().toString());

        Intent result = go(screen, "b.example/x");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1", records("b.example/x"));
        shadowOf(browser).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("http://b.example/x", shadowOf(browser.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void typingSuggestsASearchThenRecordsAndHistory() {
        UrlEnterInputDatabaseOperator.UrlEnterRecord record = new UrlEnterInputDatabaseOperator.UrlEnterRecord();
        record.title = record.url = "news today";
        record.typeId = "0";
        new UrlEnterInputDatabaseOperator(RuntimeEnvironment.getApplication()).insertRecord(record);
        ContentValues visit = new ContentValues();
        visit.put("url", "http://news.example/");
        visit.put("title", "News");
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.History.historyUri, visit);

        BrowserUrlEnterActivity screen = open(null);
        ((EditText) screen.findViewById(R.id.url)).setText("news");
        ListView list = (ListView) screen.findViewById(R.id.url_tip_listview);
        assertEquals(3, list.getAdapter().getCount());
        click(list, 2);
        assertEquals("http://news.example/", shadowOf(screen).getResultIntent().getDataString());

        screen = open(null);
        ((EditText) screen.findViewById(R.id.url)).setText("news");
        click((ListView) screen.findViewById(R.id.url_tip_listview), 0);
        assertEquals("http://m.baidu.com/s?from=1009928e&word=news", shadowOf(screen).getResultIntent().getDataString());
    }

    @Test
    public void blankGoClosesWithoutAUrlAndClearEmptiesTheField() {
        BrowserUrlEnterActivity screen = open("http://a.example/");
        screen.findViewById(R.id.browser_clear).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.url)).getText().toString());
        assertNull(go(screen, "  "));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void hostWithPortIsAUrlKeywordsAreSearchedAndPrivateModeKeepsNoRecord() {
        AppSettings.setPrivateMode(true);
        assertEquals("http://a.example:8080/x", go(open(null), "a.example:8080/x").getDataString());
        assertEquals("http://m.baidu.com/s?from=1009928e&word=hello+world", go(open(null), "hello world").getDataString());
        assertEquals("", records("a.example:8080/x") + records("hello world"));
    }

    @Test
    public void suffixButtonInsertsItsLabelOverATypedDot() {
        EditText url = (EditText) open(null).findViewById(R.id.url);
        url.setText("abc.");
        url.setSelection(4);
        ((LinearLayout) url.getRootView().findViewById(R.id.url_prefix_bar)).getChildAt(3).performClick();
        assertEquals("abc.com", url.getText().toString());
    }

    @Test
    public void bookmarkAndHistoryListsKeepNightColoursWhenTheScreenIsRecreated() {
        AppSettings.getInstance().setNightMode(true);
        ActivityController<BrowserUrlEnterActivity> controller = Robolectric.buildActivity(BrowserUrlEnterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserUrlEnterActivity.class)).setup();
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        Fragment bookmarks = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.url_enter_pager + ":1");
        ListView list = (ListView) bookmarks.getView().findViewById(android.R.id.list);
        assertEquals(0xff1c1f2e, ((ColorDrawable) list.getBackground()).getColor());
        Fragment history = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.url_enter_pager + ":2");
        assertEquals(0xff1c1f2e, ((ColorDrawable) history.getView().findViewById(R.id.urlenter_list).getBackground()).getColor());
    }
}
