package com.veltetor.homepages;

import static com.veltetor.homepages.HomeTestSupport.home;
import static com.veltetor.homepages.HomeTestSupport.lastUrl;
import static com.veltetor.homepages.HomeTestSupport.page;
import static com.veltetor.homepages.HomeTestSupport.startBrowser;
import static com.veltetor.homepages.HomeTestSupport.text;
import static com.veltetor.homepages.HomeTestSupport.waitFor;
import static com.veltetor.homepages.HomeTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.HomeStub;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.homepages.weather.WeatherBridgeForWebView;
import com.veltetor.menu.MenuPrefs;
import com.veltetor.homepages.weather.WeatherHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.forgetSingletons();
    }

    /** Runs what the last tap posted (the bottom bar's buttons take taps again after it). */
    @After
    public void tearDown() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void locateAt(String district) {
        prefs("amap_location").edit().putString("latitude", "39.9").putString("longitude", "116.3")
                .putString("city", "北京市").putString("district", district).commit();
    }

    @Test
    public void indexShowsTheBundledSitesThenTheServersAndKeepsThemForTheNextStart() throws Exception {
        BrowserActivity activity = startBrowser();
        View index = page(activity);
        assertNotNull(text(index, "体育"));
        waitForText(index, "今日要闻1");
        assertNotNull(text(index, "新浪"));
        assertTrue(HomeStub.requests.toString().contains("cids=10-100_11-110_20-100_21-100_30-100_40-100"));
        waitFor(() -> prefs("navsite").getString("hotnews", "").contains("今日要闻1"));
        assertTrue(prefs("navsite").getString("recommend", "").contains("足球"));
        // The nav file is written last; without it the next start falls back to the bundled sites.
        File navFile = new File(RuntimeEnvironment.getApplication().getFilesDir() + "navhomelocaldata.json");
        waitFor(() -> navFile.exists() && new String(java.nio.file.Files.readAllBytes(navFile.toPath()), "UTF-8").contains("足球"));

        BrowserActivity next = startBrowser();
        assertNotNull(text(page(next), "足球"));
        assertNotNull(text(page(next), "今日要闻1"));
    }

    @Test
    public void tappingItemsOpensTheirPageOrSwitchesToTheirTab() throws Exception {
        BrowserActivity activity = startBrowser();
        View index = page(activity);
        waitForText(index, "今日要闻1");
        text(index, "换一换").performClick();
        assertNotNull(text(index, "今日要闻6"));
        text(index, "更多新闻").performClick();
        assertEquals(1, home(activity).getCurrentHomePageIndex());
        text(index, "电影").performClick();
        assertEquals(2, home(activity).getCurrentHomePageIndex());

        TextView ad = text(index, "今日特惠：每日精选好物");
        text(index, "体育").performClick();
        assertEquals("http://sports.example/", lastUrl(activity));
        assertFalse(index.isShown());
        ad.performClick();
        assertEquals("http://deals.example/", lastUrl(activity));
    }

    @Test
    public void bannerOpensItsPageAndStaysClosedOnceClosed() throws Exception {
        BrowserActivity activity = startBrowser();
        final View bannerLayout = activity.findViewById(R.id.banner_layout);
        waitFor(() -> bannerLayout.getVisibility() == View.VISIBLE);
        ((android.view.ViewGroup) bannerLayout).getChildAt(0).performClick();
        assertEquals("http://topic.example/", lastUrl(activity));
        ((android.view.ViewGroup) bannerLayout).getChildAt(1).performClick();
        assertEquals(View.GONE, bannerLayout.getVisibility());

        BrowserActivity next = startBrowser();
        waitForText(page(next), "今日要闻1");
        assertEquals(View.GONE, next.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void longPressMenuOpensTheSiteInANewWindow() throws Exception {
        BrowserActivity activity = startBrowser();
        TextView site = waitForText(page(activity), "新浪");
        site.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        text(menu.getContentView(), "新窗口打开").performClick();
        BrowserController ui = (BrowserController) activity.getController().getUi();
        assertEquals(2, ui.getTabs().getTabs().size());
        assertEquals("http://sina.example/", lastUrl(activity));
        // The new count flies from the pressed point to the tabs button for 600 ms, then shows there.
        TextView count = (TextView) activity.findViewById(R.id.tab_count_indicator);
        assertEquals("1", count.getText().toString());
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.browser_root);
        View flying = root.getChildAt(root.getChildCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertEquals(-1, root.indexOfChild(flying));
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void searchBarOpensTheKeywordScreen() throws Exception {
        BrowserActivity activity = startBrowser();
        waitForText(page(activity), "体育");
        activity.findViewById(R.id.search_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.veltetor.search.BrowserKeywordEnterActivity", started.getComponent().getClassName());
    }

    @Test
    public void tabsTitleThePagesAndTheHomeButtonReturnsToTheFirst() throws Exception {
        BrowserActivity activity = startBrowser();
        View tabs = activity.findViewById(R.id.sliding_tabs);
        for (String title : activity.getResources().getStringArray(R.array.home_fragment_title)) {
            assertNotNull(text(tabs, title));
        }
        text(tabs, "影视").performClick();
        assertEquals(2, home(activity).getCurrentHomePageIndex());
        activity.findViewById(R.id.btn_homepage).performClick();
        assertEquals(0, home(activity).getCurrentHomePageIndex());
    }

    @Test
    public void homePageTurnsDarkWithTheMenusNightMode() throws Exception {
        MenuPrefs.setShowMenu(RuntimeEnvironment.getApplication(), false);
        final BrowserActivity activity = startBrowser();
        activity.findViewById(R.id.btn_show_menu).performClick();
        waitFor(() -> activity.findViewById(R.id.menu_0) != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.menu_0).performClick();
        final View tabs = activity.findViewById(R.id.sliding_tabs);
        final int night = activity.getResources().getColor(R.color.top_whole_background_night);
        waitFor(() -> ((ColorDrawable) tabs.getBackground()).getColor() == night);
    }

    @Test
    public void weatherOfTheLocatedDistrictOpensItsForecast() throws Exception {
        locateAt("海淀区");
        final BrowserActivity activity = startBrowser();
        final TextView area = (TextView) activity.findViewById(R.id.homepage_weather_area);
        waitFor(() -> "海淀".equals(area.getText().toString()));
        assertTrue(((TextView) activity.findViewById(R.id.homepage_weather_temper)).getText().toString().endsWith("℃"));
        assertTrue(HomeStub.requests.contains("tianqi.portal.example/t/tq_common_json/71445.json"));
        ((View) area.getParent()).performClick();
        assertEquals("http://waptianqi.2345.com/24hour-71445.htm", lastUrl(activity));
        waitFor(() -> prefs(RuntimeEnvironment.getApplication().getPackageName() + "_preferences")
                .getString("weatherContent", "").contains("海淀"));
    }

    @Test
    public void keptWeatherShowsUntilTheServerAnswers() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("CityId", "99999")
                .putString("weatherContent", "{\"id\":99999,\"city\":\"昨日城\",\"updateTime\":1,"
                        + "\"day1\":{\"img\":32,\"tempLow\":1,\"tempHigh\":5,\"weather\":\"晴\"}}").commit();
        final BrowserActivity activity = startBrowser();
        final TextView area = (TextView) activity.findViewById(R.id.homepage_weather_area);
        waitFor(() -> "昨日城".equals(area.getText().toString()));
        assertEquals("1-5℃", ((TextView) activity.findViewById(R.id.homepage_weather_temper)).getText().toString());
    }

    @Test
    public void pageBridgeChangesTheCityAndKeepsIt() throws Exception {
        final BrowserActivity activity = startBrowser();
        WeatherBridgeForWebView bridge = (WeatherBridgeForWebView) shadowOf(activity.getCurrentWebView())
                .getJavascriptInterface(WeatherBridgeForWebView.weatherBridgeName);
        bridge.changeCity("{\"cityId\":\"59287\",\"fromLocation\":\"no\"}");
        final TextView area = (TextView) activity.findViewById(R.id.homepage_weather_area);
        waitFor(() -> "广州".equals(area.getText().toString()));
        assertEquals("59287", PreferenceManager.getDefaultSharedPreferences(activity).getString("CityId", null));
    }

    // Faults in the rules the jobs rest on.

    @Test
    public void savedNavigationFileWinsOverTheBundledData() throws Exception {
        String bundled = new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/data/navhomelocaldata.json").toPath()), "UTF-8");
        FileOutputStream out = new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "navhomelocaldata.json");
        out.write(bundled.replace("新浪", "已存站").getBytes("UTF-8"));
        out.close();
        BrowserActivity activity = startBrowser();
        waitForText(page(activity), "已存站");
        assertNull(text(page(activity), "新浪"));
    }

    @Test
    public void everyFastLinkShowsThreeToARow() throws Exception {
        String bundled = new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/data/navhomelocaldata.json").toPath()), "UTF-8");
        FileOutputStream out = new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "navhomelocaldata.json");
        out.write(bundled.replace("70_3.png\"", "70_3.png\"}, {\"id\": \"4\", \"t\": \"词典\", \"u\": \"http://dict.example/\"},"
                + " {\"id\": \"5\", \"t\": \"天文\", \"u\": \"http://sky.example/\"").getBytes("UTF-8"));
        out.close();
        BrowserActivity activity = startBrowser();
        waitForText(page(activity), "天文");
        assertNotNull(text(page(activity), "词典"));
        assertNotNull(text(page(activity), "贴吧"));
    }

    @Test
    public void aLifeToolWithoutAnImageTakesItsColorAndSize() throws Exception {
        String bundled = new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/data/navhomelocaldata.json").toPath()), "UTF-8");
        FileOutputStream out = new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "navhomelocaldata.json");
        out.write(bundled.replace("\"img\": \"http://houtai.portal.example/navsite/50_5.png\"", "\"c\": \"#ff0000\"").getBytes("UTF-8"));
        out.close();
        BrowserActivity activity = startBrowser();
        TextView hotel = waitForText(page(activity), "酒店");
        assertEquals(0xffff0000, hotel.getCurrentTextColor());
        assertEquals(text(page(activity), "机票").getTextSize(), hotel.getTextSize(), 0f);
    }

    @Test
    public void districtMatchesTheLastCityNamedInIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("71445", WeatherHelper.getCityIDByName(context, "北京市海淀区"));
        assertEquals("71447", WeatherHelper.getCityIDByName(context, "浦东新区"));
        assertNull(WeatherHelper.getCityIDByName(context, "南京市"));
    }

    @Test
    public void followingTheLocationLocatesAgainAtTheNextStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("CityId", "0").commit();
        locateAt("朝阳区");
        final BrowserActivity activity = startBrowser();
        final TextView area = (TextView) activity.findViewById(R.id.homepage_weather_area);
        waitFor(() -> "朝阳".equals(area.getText().toString()));
        assertFalse(new ArrayList<String>(HomeStub.requests).contains("tianqi.portal.example/t/tq_common_json/0.json"));
    }
}
