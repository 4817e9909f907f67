package com.norrario.player;

import static com.veltetor.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.stubs.StubServer;
import com.norrario.player.download.PlayerDownloader;
import com.norrario.player.media.MediaSource;
import com.norrario.player.media.StreamGroup;
import com.norrario.player.media.VideoInfo;
import com.norrario.player.ui.LocalVideosActivity;
import com.norrario.player.ui.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

@RunWith(RobolectricTestRunner.class)

public class PlayerTest {
    public static final String MEDIA = "http://data.vod.itc.cn/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The start's own broadcasts (its push registration) are not the player's.
        shadowOf(app).clearBroadcastIntents();
        // Each earlier test's application still listens for network changes (a static list); only
        // this test's one is running, and the others would fetch the core into the same folder.
        NetBroadcastReceiver.mListeners.retainAll(java.util.Collections.singleton(app));
        StubServer.start();
        new File(Vitamio.getLibraryPath(app), "core.so").createNewFile();
        network(ConnectivityManager.TYPE_WIFI);
        app.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putBoolean("gestureGuideShown", true).commit();
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static StreamGroup group(String label, int seconds, String... files) {
        StreamGroup group = new StreamGroup();
        group.setLabel(label);
        for (String file : files) {
            MediaSource source = new MediaSource();
            source.setUrl(MEDIA + file);
            source.setBitrate(seconds);
            group.getStreams().add(source);
        }
        return group;
    }

    public static VideoInfo video() {
        VideoInfo info = new VideoInfo();
        info.setTitle("Clip");
        info.setPageUrl("http://v.example.com/watch/1");
        info.setNormalStreams(group("normal", 0, "part1.mp4"));
        info.setHighStreams(group("height", 0, "part2.mp4"));
        info.setSuperStreams(group("super", 0, "Jm3Nmc8YozNYkUjLOTr3pF.mp4"));
        return info;
    }

    public static <T extends VideoPlayerActivity> T start(Class<T> type, VideoInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("VideoModel", info);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static VideoView view(VideoPlayerActivity activity) {
        return (VideoView) activity.findViewById(PlayerResourceIds.IdRes.surface_view);
    }

    public static void swipe(VideoPlayerActivity activity, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            activity.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        activity.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** On Wi-Fi the page video plays in super quality from the saved position, with the toast; pause and seek work. */
    @Test
    public void playsResumesPausesAndSeeks() throws Exception {
        VideoInfo info = video();
        info.setSelectedType(90);
        final VideoPlayerActivity activity = start(VideoPlayerActivity.class, info);
        final VideoView view = view(activity);
        await(() -> view.isPlaying());
        assertEquals("Resuming from 01:30", ShadowToast.getTextOfLatestToast());
        assertEquals(600000, view.getDuration());
        assertTrue(view.getCurrentPosition() >= 90000);
        assertEquals("Clip", ((TextView) activity.findViewById(PlayerResourceIds.IdRes.play_name)).getText().toString());

        activity.findViewById(PlayerResourceIds.IdRes.mediacontroller_play_pause).performClick();
        assertFalse(view.isPlaying());
        android.widget.SeekBar bar = (android.widget.SeekBar) activity.findViewById(PlayerResourceIds.IdRes.mediacontroller_seekbar);
        bar.setProgress(200);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(200000, view.getCurrentPosition());
    }

    /** Offline the player refuses with its dialog; off Wi-Fi it asks first, then plays normal quality. */
    @Test
    public void asksOffWifiAndRefusesOffline() throws Exception {
        network(-1);
        VideoPlayerActivity offline = start(VideoPlayerActivity.class, video());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(PlayerResourceIds.IdRes.msg_tv);
        assertEquals(app.getString(PlayerResourceIds.StringRes.player_prompt_netunable_playvideo), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(PlayerResourceIds.IdRes.confirm).performClick();
        assertTrue(offline.isFinishing());

        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerActivity mobile = start(VideoPlayerActivity.class, video());
        final VideoView view = view(mobile);
        assertFalse(view.getPlayState() > 0);
        ShadowDialog.getLatestDialog().findViewById(PlayerResourceIds.IdRes.confirm).performClick();
        await(() -> view.isPlaying());
        assertEquals(300000, view.getDuration());
    }

    /** A stream that fails steps down a quality: super to high. */
    @Test
    public void stepsDownInQualityOnError() throws Exception {
        VideoInfo info = video();
        info.setSuperStreams(group("super", 0, "missing.mp4"));
        final VideoView view = view(start(VideoPlayerActivity.class, info));
        await(() -> view.isPlaying());
        assertEquals(200000, view.getDuration());
    }

    /** With no lower quality left the player reports the failure and closes; offline it holds on the retry view. */
    @Test
    public void failsWhenNoLowerQualityIsLeft() throws Exception {
        VideoInfo info = new VideoInfo();
        info.setTitle("Clip");
        info.setPageUrl("http://v.example.com/watch/2");
        info.setNormalStreams(group("normal", 0, "missing.mp4"));
        final VideoPlayerActivity activity = start(VideoPlayerActivity.class, info);
        await(() -> activity.isFinishing());
        Intent report = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.norrario.player.PLAYBACKACTION", report.getAction());
        assertEquals(2, report.getIntExtra("playbacktype", 0));
        assertEquals(1, report.getIntExtra("logType", 0));
        assertEquals("http://v.example.com/watch/2", report.getStringExtra("weburl"));

        info.setNormalStreams(group("normal", 60, "part1.mp4", "missing.mp4"));
        final VideoPlayerActivity offline = start(VideoPlayerActivity.class, info);
        final VideoView view = view(offline);
        await(() -> view.isPlaying());
        network(-1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        final View retry = offline.findViewById(PlayerResourceIds.IdRes.net_error_bg);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(offline.isFinishing());
    }

    /** A video in parts moves on to the next part when one ends; the seek bar spans all parts. */
    @Test
    public void movesToTheNextPart() throws Exception {
        VideoInfo info = new VideoInfo();
        info.setTitle("Parts");
        info.setNormalStreams(group("normal", 60, "part1.mp4", "part2.mp4"));
        VideoPlayerActivity activity = start(VideoPlayerActivity.class, info);
        final VideoView view = view(activity);
        await(() -> view.isPlaying());
        assertEquals(60000, view.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        await(() -> view.isPlaying());
        assertTrue(view.getCurrentPosition() < 5000);
        android.widget.SeekBar bar = (android.widget.SeekBar) activity.findViewById(PlayerResourceIds.IdRes.mediacontroller_seekbar);
        assertEquals(120, bar.getMax());
        assertTrue(bar.getProgress() >= 60);
    }

    /** The gesture guide shows once and goes on a tap; the top bar shows battery, network and clock. */
    @Test
    public void guideBatteryNetworkAndClock() throws Exception {
        app.getSharedPreferences("player", Context.MODE_PRIVATE).edit().clear().commit();
        VideoPlayerActivity activity = start(VideoPlayerActivity.class, video());
        final VideoView view = view(activity);
        await(() -> view.isPlaying());
        View guide = activity.findViewById(PlayerResourceIds.IdRes.player_gesture_ani);
        assertNotNull(activity.findViewById(PlayerResourceIds.IdRes.volume));
        guide.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(PlayerResourceIds.IdRes.player_gesture_ani));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView battery = (ImageView) activity.findViewById(PlayerResourceIds.IdRes.battery);
        assertEquals(60, battery.getDrawable().getLevel());
        String clock = ((TextView) activity.findViewById(PlayerResourceIds.IdRes.data)).getText().toString();
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
        View net = (View) battery.getParent();
        View netIcon = ((android.view.ViewGroup) net).getChildAt(2);
        assertEquals(View.VISIBLE, netIcon.getVisibility());
        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, netIcon.getVisibility());
    }

    /** Without the engine core the player downloads it with its progress, then opens again with it. */
    @Test
    public void downloadsTheCoreThenPlays() throws Exception {
        final File dir = new File(Vitamio.getLibraryPath(app));
        for (File f : dir.listFiles()) {
            f.delete();
        }
        VideoPlayerActivity activity = start(VideoPlayerActivity.class, video());
        final TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(PlayerResourceIds.IdRes.player_buffer);
        await(() -> activity.isFinishing());
        assertTrue(percent.getText().toString().matches("\\d+%"));
        File core = dir.listFiles()[0];
        assertTrue(Arrays.equals(Files.readAllBytes(StubServer.data("player/core/" + core.getName()).toPath()),
                Files.readAllBytes(core.toPath())));
        assertEquals("com.norrario.player.SUCCESSLOADCOREACTION", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("fromVitamioInitActivity", false));
    }

    /** The application fetches the engine core as soon as the network turns to Wi-Fi. */
    @Test
    public void wifiBringsTheCore() throws Exception {
        final File dir = new File(Vitamio.getLibraryPath(app));
        for (File f : dir.listFiles()) {
            f.delete();
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> Vitamio.isInitialized(app));
    }

    /** The core download resumes a partial file and replaces a complete one whose MD5 is wrong. */
    @Test
    public void coreDownloadResumesAndChecksTheMd5() throws Exception {
        File dir = new File(app.getCacheDir(), "core");
        byte[] served = Files.readAllBytes(StubServer.data("player/core/all.core").toPath());
        dir.mkdirs();
        File tmp = new File(dir, "all.core.tmp");
        Files.write(tmp.toPath(), Arrays.copyOf(served, 5000));
        String path = new PlayerDownloader("SampleApp", "2.0", 0, dir.getPath(), app).download();
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(path).toPath())));

        byte[] bad = served.clone();
        bad[100]++;
        Files.write(tmp.toPath(), bad);
        path = new PlayerDownloader("SampleApp", "2.0", 0, dir.getPath(), app).download();
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(path).toPath())));
    }

    /** The local list shows the videos on storage; a tap plays the file. */
    @Test
    public void listsLocalVideosAndPlaysTheTappedOne() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        Files.copy(StubServer.data("player/media/part2.mp4").toPath(), new File(movies, "clip.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        new File(movies, "notes.txt").createNewFile();
        LocalVideosActivity list = Robolectric.buildActivity(LocalVideosActivity.class).setup().get();
        final ListView listView = (ListView) list.findViewById(PlayerResourceIds.IdRes.show_local_list);
        await(() -> listView.getCount() == 2);
        shadowOf(listView).performItemClick(1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getPackageName(), intent.getComponent().getPackageName());

        network(-1);
        final VideoView view = view(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get());
        await(() -> view.isPlaying());
        assertEquals(200000, view.getDuration());
    }

    /** Swipes: up on the right raises the volume, sideways seeks; the lock stops both. */
    @Test
    public void gesturesAndLock() throws Exception {
        VideoPlayerActivity activity = start(VideoPlayerActivity.class, video());
        final VideoView view = view(activity);
        await(() -> view.isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        swipe(activity, w * 0.8f, h * 0.9f, w * 0.8f, h * 0.2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        long before = view.getCurrentPosition();
        swipe(activity, w * 0.1f, h / 2f, w * 0.9f, h / 2f);
        assertTrue(view.getCurrentPosition() >= before + 60000);

        activity.findViewById(PlayerResourceIds.IdRes.mediacontroller_lock).performClick();
        assertEquals(View.GONE, activity.findViewById(PlayerResourceIds.IdRes.bottomview).getVisibility());
        before = view.getCurrentPosition();
        swipe(activity, w * 0.1f, h / 2f, w * 0.9f, h / 2f);
        assertTrue(view.getCurrentPosition() < before + 60000);
    }
}
