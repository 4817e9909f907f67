package com.veltetor.videosupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import android.content.Intent;
import android.webkit.WebView;

import com.browsermini.stubs.StubServer;
import com.browsermini.stubs.VideoStub;
import com.norrario.player.PlayerResourceIds;
import com.norrario.player.media.VideoInfo;
import com.umeng.analytics.MobclickAgent;
import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.VideoItem;
import com.veltetor.videosupport.model.VideoJSMain;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;
import com.norrario.player.PlayerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoSupportTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        VideoStub.playLogs.clear();
        PlayerTest.network(ConnectivityManager.TYPE_WIFI);
        new File(Vitamio.getLibraryPath(app), "core.so").createNewFile();
    }

    private static String pageVideo(String url, String group, String file, String length) {
        return "{\"weburl\":\"" + url + "\",\"title\":\"<b>Clip</b>\",\"data\":{\"" + group + "\":[{\"url\":\""
                + PlayerTest.MEDIA + file + "\",\"size\":\"0\",\"lenght\":\"" + length + "\",\"type\":\"mp4\"}]}}";
    }

    private static VideoItem record(String url) {
        return new VideoDao(RuntimeEnvironment.getApplication()).loadVideoItem(new VideoItem("Clip", 0, 0, url, 2, 0));
    }

    /**
     * The page's bridge opens the browser's player at the saved position; the play is logged, the
     * page is told, and leaving saves the position for the next time.
     */
    @Test
    public void pageBridgeOpensThePlayerAndRecordsTheWatch() throws Exception {
        String page = "http://v.example.com/watch/1";
        app.sendBroadcast(new Intent("com.norrario.player.PLAYBACKACTION").setPackage(app.getPackageName())
                .putExtra("weburl", page + "?from=list").putExtra("title", "Clip").putExtra("playpos", 90)
                .putExtra("videotype", 2).putExtra("duration", 300));
        shadowOf(Looper.getMainLooper()).idle();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView web = browser.getCurrentWebView();
        VideoBridge bridge = (VideoBridge) shadowOf(web).getJavascriptInterface(VideoBridge.videoBridgeName);
        bridge.openPlayVideo(pageVideo(page, "height", "part2.mp4", "05:00"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerForBrowserActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<VideoPlayerForBrowserActivity> controller = Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, open).setup();
        final VideoView view = PlayerTest.view(controller.get());
        Launcher.await(() -> view.isPlaying() && !VideoStub.playLogs.isEmpty());
        assertEquals("Resuming from 01:30", ShadowToast.getTextOfLatestToast());
        assertTrue(view.getCurrentPosition() >= 90000);
        assertEquals(page, VideoStub.playLogs.get(0).get("Referer"));
        assertEquals("javascript:_g_common_js.playOver();", shadowOf(web).getLastLoadedUrl());
        assertTrue(MobclickAgent.getEvents().contains("videoFromWeb"));

        view.seekTo(150000);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, record(page).getPosition());
    }

    /** Played to the end, the record goes, so the next open starts from the beginning. */
    @Test
    public void playedToTheEndClearsTheRecord() throws Exception {
        String page = "http://v.example.com/watch/3";
        VideoInfo info = PlayerTest.video();
        info.setPageUrl(page);
        info.setSuperStreams(null);
        info.setNormalStreams(null);
        info.setHighStreams(PlayerTest.group("height", 20, "part2.mp4"));
        Intent open = new Intent(app, VideoPlayerForBrowserActivity.class).putExtra("VideoModel", info);
        ActivityController<VideoPlayerForBrowserActivity> player = Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, open).setup();
        final VideoView view = PlayerTest.view(player.get());
        Launcher.await(() -> view.isPlaying());
        view.seekTo(10000);
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, record(page).getPosition());

        player = Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, open).setup();
        final VideoView again = PlayerTest.view(player.get());
        Launcher.await(() -> again.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, record(page).getPosition());
    }

    /**
     * After start-up the page-script config, the main script and the site modules are fetched and
     * kept; a page in scope gets the main script as it loads, and the bridge hands it its module.
     */
    @Test
    public void fetchesKeepsAndInjectsThePageScripts() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Launcher.await(() -> !TextUtils.isEmpty(VideoJsUtils.getJsCode(app))
                && VideoJsUtils.getJsByName(app, "vexample") != null && VideoJsUtils.getJsByName(app, "tvexample") != null);
        assertEquals(Arrays.asList("v.example.com", "tv.example.org"), VideoJsUtils.getJsScopeList(app));

        WebView web = browser.getCurrentWebView();
        web.loadUrl("http://v.example.com/live/2");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals("http://v.example.com/live/2", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://v.example.com/watch/2");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals("javascript:" + VideoJsUtils.getJsCode(app), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("_g_common_js"));

        VideoBridge bridge = (VideoBridge) shadowOf(web).getJavascriptInterface(VideoBridge.videoBridgeName);
        bridge.loadMoudlejs("vexample");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("openPlayVideo"));
        bridge.loadMoudlejs("other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:_g_common_js.noMoudle('other');", shadowOf(web).getLastLoadedUrl());
    }

    /** A config with an empty black list keeps the pages in scope getting the main script. */
    @Test
    public void emptyBlackListBarsNoPage() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        VideoJSMain main = new VideoJSMain();
        main.name = "main";
        main.jsScope = new String[]{"v.example.com"};
        main.blackList = new String[0];
        new VideoJsUtils().saveMainConfig(app, main, "var _g_common_js = {};");
        WebView web = browser.getCurrentWebView();
        web.loadUrl("http://v.example.com/watch/6");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals("javascript:var _g_common_js = {};", shadowOf(web).getLastLoadedUrl());
    }

    /** The page is told when its video fails to play, or when the player core download is cancelled for it. */
    @Test
    public void pageIsToldOfFailures() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView web = browser.getCurrentWebView();
        web.loadUrl("http://v.example.com/watch/4");
        app.sendBroadcast(new Intent("com.norrario.player.CANCLELOADCOREACTION").putExtra("weburl", "http://v.example.com/watch/4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:_g_common_js.playError();", shadowOf(web).getLastLoadedUrl());

        web.loadUrl("http://v.example.com/watch/5");
        VideoBridge bridge = (VideoBridge) shadowOf(web).getJavascriptInterface(VideoBridge.videoBridgeName);
        bridge.openPlayVideo(pageVideo("http://v.example.com/watch/5", "normal", "missing.mp4", "10"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        final VideoPlayerForBrowserActivity player = Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, open).setup().get();
        Launcher.await(() -> player.isFinishing());
        assertEquals("javascript:_g_common_js.playError();", shadowOf(web).getLastLoadedUrl());
    }
}
