package com.veltetor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.browsermini.stubs.PushStub;
import com.obretor.push.DeviceInfo;
import com.obretor.push.PushDevice;
import com.veltetor.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private Application app;
    private PushDevice device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = new PushDevice(app);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** The app's start registers for pushes; the token it is given is kept for About. */
    @Test
    public void startRegistersAndKeepsTheToken() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        device.await(() -> !prefs.getString("news_push_token", "").isEmpty());

        assertEquals("" + DeviceInfo.getToken(), prefs.getString("news_push_token", ""));
        assertEquals(1647247452, DeviceInfo.findHostRecord(app.getPackageName()).appId);
    }

    @Test
    public void tapOnNewsPushOpensItsPageInBrowserActivity() throws Exception {
        long token = device.login();
        String params = "{\"title\":\"Morning news\",\"content\":\"Rain later\",\"autoCancel\":true,"
                + "\"extra\":\"{\\\"url\\\":\\\"http://m.portal.example/news/1\\\",\\\"from\\\":3}\"}";
        PushStub.push(token, 21, "news", "Morning news", params);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        device.await(() -> shadowOf(notifications).getNotification(21) != null);

        shadowOf(notifications).getNotification(21).contentIntent.send();
        device.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("news_push", opened.getAction());
        assertEquals(3, opened.getIntExtra("news_push_from", 0));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, opened).setup().get();
        assertEquals("http://m.portal.example/news/1", shadowOf(browser.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void newsPushWithoutAPageOpensNothing() {
        PushManager.handleNewsPush(app, "{\"msg\":\"Rain later\",\"extra\":\"{\\\"from\\\":3}\",\"msgId\":4459}");

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
