package com.veltetor.column;

import static com.veltetor.homepages.HomeTestSupport.lastUrl;
import static com.veltetor.homepages.HomeTestSupport.page;
import static com.veltetor.homepages.HomeTestSupport.startBrowser;
import static com.veltetor.homepages.HomeTestSupport.text;
import static com.veltetor.homepages.HomeTestSupport.waitFor;
import static com.veltetor.homepages.HomeTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.HomeStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.column.news2.ChannelActivity;
import com.veltetor.homepages.HomeTestSupport;
import com.veltetor.util.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {

    private BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.forgetSingletons();
        // The channel button takes no second tap within 2 s, counted across tests.
        java.lang.reflect.Field lastClick = ThemeUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private View openNews() throws Exception {
        activity = startBrowser();
        text(activity.findViewById(R.id.sliding_tabs), "资讯").performClick();
        return page(activity);
    }

    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, from + (to - from) * step[1] / 2, 0));
        }
    }

    @Test
    public void newsPageShowsTheChannelsAndTheirNewsAndKeepsTheList() throws Exception {
        View news = openNews();
        waitForText(news, "推荐新闻45");
        View tabs = activity.findViewById(R.id.pager_sliding_tab);
        for (String channel : new String[]{"推荐", "社会", "娱乐", "体育", "段子"}) {
            assertNotNull(text(tabs, channel));
        }
        assertNull(text(tabs, "科技"));
        assertTrue(activity.getSharedPreferences("news", Context.MODE_PRIVATE).getString("660", "").contains("推荐新闻26"));

        text(tabs, "社会").performClick();
        waitForText(news, "社会新闻25");
    }

    @Test
    public void cachedListShowsBeforeTheServersAnswer() throws Exception {
        activityPrefsNews().edit().putString("660", "{\"stat\":1,\"next\":0,\"data\":[{\"id\":5,\"t\":\"昨天的新闻\"}]}").commit();
        View news = openNews();
        waitForText(news, "昨天的新闻");
        waitForText(news, "推荐新闻45");
    }

    private static android.content.SharedPreferences activityPrefsNews() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("news", Context.MODE_PRIVATE);
    }

    @Test
    public void pullingRefreshesAndTheListsEndLoadsOlderNews() throws Exception {
        View title = waitForText(openNews(), "推荐新闻45");
        while (!(title instanceof PullToRefreshListView)) {
            title = (View) title.getParent();
        }
        final PullToRefreshListView pull = (PullToRefreshListView) title;
        drag(pull, 10, 400);
        final TextView notify = (TextView) ((View) pull.getParent()).findViewById(R.id.notify_view_text);
        waitFor(() -> notify.getText().toString().equals(activity.getString(R.string.isnewest)));

        final ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 40 && !list.isLayoutRequested());
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 45);
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void pullingWhileOlderNewsLoadKeepsBothAnswersApart() throws Exception {
        final int asked = HomeStub.requests.size();
        View title = waitForText(openNews(), "推荐新闻45");
        waitFor(() -> {
            synchronized (HomeStub.requests) {
                return HomeStub.requests.subList(asked, HomeStub.requests.size()).toString().contains("nt=1");
            }
        });
        while (!(title instanceof PullToRefreshListView)) {
            title = (View) title.getParent();
        }
        final ListView list = ((PullToRefreshListView) title).getRefreshableView();
        drag((View) title, 10, 400);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 40);
        assertNotNull(text(list, "推荐新闻45"));
    }

    @Test
    public void readNewsOpensInTheTabAndStaysMarked() throws Exception {
        View news = openNews();
        TextView title = waitForText(news, "推荐新闻44");
        int unread = title.getCurrentTextColor();
        ((View) title.getParent()).performClick();
        assertEquals("http://m.portal.example/news/660044.html", lastUrl(activity));
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getString("newsreadtag", "").equals("660044,"));

        HomeTestSupport.forgetSingletons();
        View again = openNews();
        TextView read = waitForText(again, "推荐新闻44");
        assertEquals(activity.getResources().getColor(R.color.news_text_title_hasread), read.getCurrentTextColor());
        assertTrue(unread != read.getCurrentTextColor());
    }

    @Test
    public void readMarksPastThreeHundredDropTheOldestHundred() throws Exception {
        StringBuilder kept = new StringBuilder();
        for (int id = 1; id <= 300; id++) {
            kept.append(id).append(',');
        }
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("newsreadtag", kept.toString()).commit();
        TextView title = waitForText(openNews(), "推荐新闻44");
        ((View) title.getParent()).performClick();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getString("newsreadtag", "").endsWith(",660044,"));
        String marks = PreferenceManager.getDefaultSharedPreferences(activity).getString("newsreadtag", "");
        assertTrue(marks.startsWith("101,102,"));
        assertEquals(201, marks.split(",").length);
    }

    @Test
    public void noImageModeHidesThePictures() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppSettings.PREF_NO_IMAGE, true).commit();
        View news = openNews();
        TextView title = waitForText(news, "推荐新闻44");
        assertEquals(View.GONE, ((View) title.getParent()).findViewById(R.id.news_child_iv).getVisibility());
    }

    @Test
    public void editedChannelsBecomeTheTabs() throws Exception {
        View news = openNews();
        waitForText(news, "推荐新闻45");
        activity.findViewById(R.id.add_iv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ChannelActivity> editor = Robolectric.buildActivity(ChannelActivity.class, started).setup();
        GridView mine = (GridView) editor.get().findViewById(R.id.user_channels);
        GridView more = (GridView) editor.get().findViewById(R.id.other_channels);
        shadowOf(mine).performItemClick(1);
        shadowOf(more).performItemClick(0);
        editor.get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        final View tabs = activity.findViewById(R.id.pager_sliding_tab);
        waitForText(tabs, "科技");
        assertNull(text(tabs, "社会"));
        assertEquals(5, ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildCount());
    }

    @Test
    public void aFirstChannelOtherThanTheRecommendedLoadsWhenShown() throws Exception {
        View news = openNews();
        waitForText(news, "推荐新闻45");
        activity.findViewById(R.id.add_iv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<ChannelActivity> editor = Robolectric.buildActivity(ChannelActivity.class, started).setup();
        shadowOf((GridView) editor.get().findViewById(R.id.user_channels)).performItemClick(0);
        editor.get().finish();

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        waitForText(news, "社会新闻25");
    }
}
