package com.veltetor.videosupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.browsermini.stubs.StubServer;
import com.norrario.player.PlayerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoSupportTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        PlayerTest.network(ConnectivityManager.TYPE_WIFI);
    }

    /** After start-up the page-script config, the main script and the site modules are fetched and kept. */
    @Test
    public void fetchesAndKeepsThePageScripts() throws Exception {
        VitamioInitHelper.scheduleInit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        PlayerTest.await(() -> !TextUtils.isEmpty(VideoJsUtils.getJsCode(app))
                && VideoJsUtils.getJsByName(app, "vexample") != null && VideoJsUtils.getJsByName(app, "tvexample") != null);
        assertEquals("main", VideoJsUtils.getName(app));
        assertTrue(VideoJsUtils.getJsCode(app).contains("_g_common_js"));
        assertTrue(VideoJsUtils.getJsByName(app, "vexample").contains("openPlayVideo"));
        assertEquals(Arrays.asList("v.example.com", "tv.example.org"), VideoJsUtils.getJsScopeList(app));
        assertEquals(Arrays.asList("v.example.com/live"), VideoJsUtils.getBlackList(app));
    }
}
