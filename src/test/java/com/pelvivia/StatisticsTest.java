package com.pelvivia;

import static com.veltetor.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;


import com.browsermini.stubs.StatsStub;
import com.browsermini.stubs.StubServer;
import com.pelvivia.log.LaunchDataManager;
import com.pelvivia.log.Statistics;
import com.pelvivia.log.db.DatabaseHelper;
import com.pelvivia.util.DefaultCrashHandler;
import com.pelvivia.util.PrefsUtil;
import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.DevStatsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsUtil.getDefaultPrefs(app);
        StubServer.start();
    }

    @After
    public void tearDown() {
        Statistics.exitStatistic();
    }

    /** A session in the foreground and back, then the app comes back more than a minute later. */
    private String sessionThenAMinuteLater() {
        Statistics.onResume(app);
        Statistics.onPause(app);
        String session = LaunchDataManager.getSessionId(app);
        prefs.edit().putLong("session_stamp", prefs.getLong("session_stamp", 0) - 61000).commit();
        Statistics.onResume(app);
        return session;
    }

    private int sentFlag(String session) {
        Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT tj_start_sended FROM TJLaunchInfoColumns WHERE tj_session = ?", new String[] {session});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void theAppStartInstallsCrashCaptureAndSetsTheIntervals() {
        assertTrue(app instanceof Browser);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultCrashHandler);
        assertEquals(10, Statistics.getAppStartInterval(app));
        assertEquals(30, Statistics.getAppActivateInterval(app));
        assertEquals(2, Statistics.getAppArriveInterval(app));
    }

    @Test
    public void aSessionBecomesALaunchRowThatIsUploadedAndMarked() throws Exception {
        final String first = sessionThenAMinuteLater();
        assertNotEquals(first, LaunchDataManager.getSessionId(app));
        await(() -> sentFlag(first) == 1);
        assertTrue(StatsStub.launches.containsKey(first));
    }

    @Test
    public void startAndActivateReportsAreSentAfterTheirForegroundIntervals() throws Exception {
        Statistics.setAppStartInterval(app, 1);
        Statistics.setAppActivateInterval(app, 2);
        Statistics.onResume(app);
        await(() -> LaunchDataManager.getRespCode(app) == 1 && LaunchDataManager.getActivateParam(app) == 1
                && !prefs.getBoolean("is_first_start", true));
        assertTrue(LaunchDataManager.getNewAddTimestamp(app) > 0);
        assertEquals(1, Statistics.getAppStartInterval(app));
    }

    @Test
    public void aRefusedUploadKeepsTheRowsUntilTheNextUploadSucceeds() throws Exception {
        Statistics.setStatisticKey(app, "not-the-app-key");
        final String refused = sessionThenAMinuteLater();
        await(() -> sentFlag(refused) == 0);
        Thread.sleep(500);
        assertEquals(0, sentFlag(refused));
        assertFalse(StatsStub.launches.containsKey(refused));

        Statistics.setStatisticKey(app, "bm60k3y");
        Statistics.onPause(app);
        prefs.edit().putLong("session_stamp", prefs.getLong("session_stamp", 0) - 61000).commit();
        Statistics.onResume(app);
        await(() -> sentFlag(refused) == 1);
        assertTrue(StatsStub.launches.containsKey(refused));
    }

    @Test
    public void eventsAreCountedAndGoWithTheNextUpload() throws Exception {
        Statistics.onEvent(app, "xinwenshangla");
        TrackingUtils.logEvent("xinwenshangla");
        sessionThenAMinuteLater();
        // Once the upload's answer is in, the sent counts are taken off the device.
        await(() -> !PrefsUtil.getPrefs(app, "tj_event").contains("xinwenshangla"));
        assertEquals(2, (int) StatsStub.events.get("xinwenshangla"));
    }

    @Test
    public void aCrashIsStoredOnceReportedAndASecondOneWithinAMinuteOnlyKills() throws Exception {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Statistics.init(app, new DevStatsConfig());
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("stats-crash-once"));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            List<ShadowLog.LogItem> handled = ShadowLog.getLogsForTag("DevStatsConfig");
            assertEquals(1, handled.size());
            SharedPreferences errors = PrefsUtil.getPrefs(app, "tj2345_error");
            assertEquals(handled.get(0).msg, errors.getString(LaunchDataManager.keyOf(handled.get(0).msg), null));

            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second"));
            assertEquals(1, ShadowLog.getLogsForTag("DevStatsConfig").size());
            assertEquals(1, errors.getAll().size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        sessionThenAMinuteLater();
        await(() -> StatsStub.errors.stream().anyMatch(e -> e.contains("stats-crash-once")));
    }

    @Test
    public void theMainScreenSendsTheStartReportAndSavesItsSessionAtExit() throws Exception {
        Statistics.setAppStartInterval(app, 1);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        await(() -> LaunchDataManager.getRespCode(app) == 1);
        final String session = LaunchDataManager.getSessionId(app);
        // Back on the home page leaves the app.
        browser.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.get().isFinishing());
        browser.pause().stop().destroy();
        await(() -> sentFlag(session) == 1);
        assertTrue(StatsStub.launches.get(session).getLong("total") >= 1);
    }

    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theArrivalReportIsSentOnWifiOnceTheConnectedTimePassesTheInterval() throws Exception {
        Statistics.setAPPArriveInterval(app, 2);
        network(ConnectivityManager.TYPE_WIFI);
        prefs.edit().putLong("send_time_sum", 3 * 3600000L).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> prefs.getBoolean("sys_data_issended", false));
        assertTrue(StatsStub.reports.stream().anyMatch(r -> r[0].equals("arrive")));
    }

    @Test
    public void withoutEnoughConnectedTimeOnlyAnAlarmIsSetAndBootSetsOneForTheInterval() {
        Statistics.setAPPArriveInterval(app, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm boot = alarms.getNextScheduledAlarm();
        assertEquals(2 * 3600000L, boot.getTriggerAtMs() - now, 5000);
        assertEquals("com.pelvivia.com.browsermini", shadowOf(boot.operation).getSavedIntent().getAction());

        // Half an hour counted before, half an hour on mobile data since: an hour is left.
        network(ConnectivityManager.TYPE_MOBILE);
        prefs.edit().putLong("send_time_sum", 1800000L).putLong("open_network_time", System.currentTimeMillis() - 1800000L).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3600000L, prefs.getLong("send_time_sum", 0), 5000);
        assertEquals(3600000L, alarms.getNextScheduledAlarm().getTriggerAtMs() - now, 5000);
        assertFalse(prefs.getBoolean("sys_data_issended", false));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
