package com.veltetor.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.compat.BrowserContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordingTest {

    @After
    public void tearDown() {
        AppSettings.setPrivateMode(false);
    }

    @Test
    public void pagesThatTheTabLoadsGoToHistoryExceptInPrivateMode() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(activity.getCurrentWebView()).performSuccessfulPageLoadClientCallbacks();
        activity.loadUrl("http://a.example/one");
        activity.loadUrl("http://a.example/one");
        shadowOf(Looper.getMainLooper()).idle();
        AppSettings.setPrivateMode(true);
        activity.loadUrl("http://a.example/private");
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = activity.getContentResolver().query(BrowserContract.History.historyUri,
                new String[]{"url", "visits"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("http://a.example/one", c.getString(0));
        assertEquals(2, c.getInt(1));
        c.close();
    }
}
