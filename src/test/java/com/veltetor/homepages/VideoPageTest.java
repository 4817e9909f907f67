package com.veltetor.homepages;

import static com.veltetor.homepages.HomeTestSupport.lastUrl;
import static com.veltetor.homepages.HomeTestSupport.page;
import static com.veltetor.homepages.HomeTestSupport.startBrowser;
import static com.veltetor.homepages.HomeTestSupport.text;
import static com.veltetor.homepages.HomeTestSupport.waitFor;
import static com.veltetor.homepages.HomeTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.browsermini.R;
import com.norrario.player.PlayerTest;
import com.norrario.player.media.VideoInfo;
import com.veltetor.BrowserActivity;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class VideoPageTest {

    private BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.forgetSingletons();
    }

    private View openVideos() {
        activity = startBrowser();
        text(activity.findViewById(R.id.sliding_tabs), "影视").performClick();
        return (View) page(activity).findViewById(R.id.videoExpandableListView).getParent();
    }

    @Test
    public void videoPageShowsItsGroupsAndKeepsTheAnswer() throws Exception {
        View videos = openVideos();
        waitForText(videos, "电视剧1");
        for (String title : new String[]{"新闻热点", "电视剧", "电影", "动漫", "综艺", "热点视频4", "电影6", "综艺6"}) {
            assertTrue(title, text(videos, title) != null);
        }
        ExpandableListView list = (ExpandableListView) videos.findViewById(R.id.videoExpandableListView);
        for (int group = 0; group < 5; group++) {
            assertTrue(list.isGroupExpanded(group));
        }
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("video", Context.MODE_PRIVATE)
                .getString("videoBean", "").contains("综艺6"));
        final ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) text(videos, "电影6").getParent()).getChildAt(0)).getChildAt(0);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void keptAnswerShowsBeforeTheServers() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("video", Context.MODE_PRIVATE).edit().putString("videoBean",
                "{\"focus\":[{\"title\":\"t\",\"pic\":\"p\",\"url\":\"http://a.example/\",\"introduce\":\"i\"}],"
                        + "\"recommend\":[{\"py\":\"tv\",\"list\":[{\"title\":\"昨天的剧\"}]}]}").commit();
        View videos = openVideos();
        waitForText(videos, "昨天的剧");
        waitForText(videos, "电视剧1");
    }

    @Test
    public void categoriesGroupsAndBannersOpenTheirPages() throws Exception {
        View videos = openVideos();
        waitForText(videos, "电视剧1");
        videos.findViewById(R.id.layoutTV).performClick();
        assertEquals("http://tv.video-portal.example/m/?from=daohang", lastUrl(activity));
        ExpandableListView list = (ExpandableListView) videos.findViewById(R.id.videoExpandableListView);
        int movies = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
        list.getChildAt(movies - list.getFirstVisiblePosition()).performClick();
        assertEquals("http://dianying.videosite.example/m/", lastUrl(activity));

        final ViewPager banner = (ViewPager) ((ViewGroup) videos.findViewById(R.id.video_banner)).getChildAt(0);
        final int first = banner.getCurrentItem();
        waitFor(() -> banner.getCurrentItem() != first);
        banner.getChildAt(0).performClick();
        assertTrue(lastUrl(activity).startsWith("http://dianying.video-portal.example/m/focus/"));
    }

    @Test
    public void recommendedVideoPlaysInThePlayerOrOpensItsPage() throws Exception {
        new File(Vitamio.getLibraryPath(RuntimeEnvironment.getApplication()), "core.so").createNewFile();
        PlayerTest.network(ConnectivityManager.TYPE_WIFI);
        View videos = openVideos();
        waitForText(videos, "电视剧2");
        ((View) text(videos, "热点视频1").getParent()).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerForBrowserActivity.class.getName(), played.getComponent().getClassName());
        VideoInfo video = (VideoInfo) played.getSerializableExtra("VideoModel");
        assertEquals("http://dianying.video-portal.example/play/news1.mp4", video.getNormalStreams().getStreams().get(0).getUrl());
        final VideoView player = PlayerTest.view(Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, played).setup().get());
        waitFor(() -> player.isPlaying());

        ((View) text(videos, "电视剧2").getParent()).performClick();
        assertEquals("http://dianying.video-portal.example/m/tv/2.html", lastUrl(activity));
    }
}
