package com.obretor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.browsermini.stubs.NtpStub;
import com.browsermini.stubs.ObretorStub;
import com.browsermini.stubs.PushStub;
import com.browsermini.stubs.StubServer;
import com.obretor.core.Logger;
import com.obretor.push.protocol.PushConnection;
import com.obretor.pushsdk.PushSdkApi;
import com.obretor.util.PushUtil;
import com.obretor.util.TimeSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private PushDevice device;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = new PushDevice(app);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushIsAckedWithItsSequenceAndShown() throws Exception {
        long token = device.login();

        int sequence = PushStub.push(token, 77, "news", "Hello", "{\"title\":\"Morning news\",\"content\":\"Rain later\"}");
        device.await(() -> PushStub.ACKS.contains(sequence + ":77") && shadowOf(notifications()).getNotification(77) != null);
        Notification shown = shadowOf(notifications()).getNotification(77);
        assertEquals("Rain later", shadowOf(shown).getContentText());
    }

    @Test
    public void suspendStopsDeliveryAndResumeBringsItBack() throws Exception {
        long token = device.login();

        PushSdkApi.suspendPush(app);
        device.await(() -> !PushStub.isOnline(token));
        assertEquals(-1, PushStub.push(token, 1, "news", "Hello", "{\"content\":\"Rain\"}"));

        int logins = PushStub.LOGINS.get();
        PushSdkApi.resumePush(app);
        device.await(() -> PushStub.LOGINS.get() > logins);
        int sequence = PushStub.push(token, 2, "news", "Hello", "{\"content\":\"Sun\"}");
        device.await(() -> PushStub.ACKS.contains(sequence + ":2"));
    }

    @Test
    public void timeSyncTakesTheNtpServersClock() throws Exception {
        NtpStub.offsetMillis = 3600000;
        String askedOn = TimeSync.formatDay(TimeSync.getCorrectedTime(app));
        TimeSync.syncTime(app);
        device.await(() -> PrefsHelper.getTimeOffset(app) != 0);

        assertEquals(3600000, PrefsHelper.getTimeOffset(app), 2000);
        // The day the sync was asked on, by the clock as it stood then.
        assertEquals(askedOn, PrefsHelper.getLastSyncDay(app));
    }

    @Test
    public void wifiOfferFailingItsSignatureCheckIsRefused() throws Exception {
        long token = device.login();
        device.await(() -> ObretorStub.AP_REQUESTS.contains(token) && Logger.getLastSyncTime(app) != 0);

        // Had the list passed the check, its notice setting would now be kept.
        assertNull(PushUtil.loadSetting(app));
    }

    @Test
    public void downloadPushFetchesTheFileItNames() throws Exception {
        long token = device.login();
        String params = "{\"title\":\"News pack\",\"content\":\"Tap to download\",\"download\":true,"
                + "\"downloadUrl\":\"http://push-sdk.example:8096/download/news-pack.txt\"}";
        PushStub.push(token, 5, "news", "pack", params);
        device.await(() -> shadowOf(notifications()).getNotification(5) != null);

        shadowOf(notifications()).getNotification(5).contentIntent.send();
        device.await(() -> Intent.ACTION_VIEW.equals(
                shadowOf(shadowOf(notifications()).getNotification(5).contentIntent).getSavedIntent().getAction()));
        // Named as the server's Content-Disposition names it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "news-pack.txt");
        assertEquals(StubServer.readData("push/download/news-pack.txt"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** The alarm set for this action goes off. */
    private boolean alarm(String action) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        return true;
    }

    @Test
    public void wakeUpAlarmSendsHeartbeatOnAQuietLink() throws Exception {
        device.login();
        int beats = PushStub.HEARTBEATS.get();
        // Nothing went out for five minutes.
        Field instance = PushConnection.class.getDeclaredField("instance");
        Field lastActivity = PushConnection.class.getDeclaredField("lastActivity");
        instance.setAccessible(true);
        lastActivity.setAccessible(true);
        lastActivity.setLong(instance.get(null), System.currentTimeMillis() - 300000);

        device.await(() -> alarm("com.obretor.action.WAKEUP_ALARM") && PushStub.HEARTBEATS.get() > beats);
    }

    @Test
    public void loginTheServerDoesNotKnowMakesTheDeviceRegisterAgain() throws Exception {
        long token = device.login();
        PushStub.Device known = PushStub.DEVICES.get(Logger.getDeviceId(app));
        known.sessionKey = "forgotten";
        int logins = PushStub.LOGINS.get();

        PushStub.drop(token);
        device.await(() -> alarm("com.obretor.action.RETRY_CONNECT_ALARM") && PushStub.LOGINS.get() > logins);
        assertEquals(known.sessionKey, DeviceInfo.getSessionKey());
        assertEquals(token, DeviceInfo.getToken());
    }

    @Test
    public void brokenFrameMakesTheDeviceConnectAfresh() throws Exception {
        long token = device.login();
        int logins = PushStub.LOGINS.get();

        PushStub.pushBrokenFrame(token);
        device.await(() -> PushStub.LOGINS.get() > logins);
        int sequence = PushStub.push(token, 9, "news", "Hello", "{\"content\":\"Fog\"}");
        device.await(() -> PushStub.ACKS.contains(sequence + ":9"));
    }
}
