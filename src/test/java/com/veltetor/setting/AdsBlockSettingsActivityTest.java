package com.veltetor.setting;

import static com.veltetor.setting.SettingsScreens.browser;
import static com.veltetor.setting.SettingsScreens.open;
import static com.veltetor.setting.SettingsScreens.openSettings;
import static com.veltetor.setting.SettingsScreens.resume;
import static com.veltetor.setting.SettingsScreens.tap;
import static com.veltetor.setting.SettingsScreens.tapInDialog;
import static com.veltetor.setting.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.browsermini.R;
import com.veltetor.js.adblock.AdblockPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsBlockSettingsActivityTest {

    @Test
    public void switchesAndTheBlockedCountActOnTheTabs() {
        SettingsActivity settings = openSettings();
        WebView page = browser.getCurrentWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "http://m.portal.example/news", null);
        client.shouldInterceptRequest(page, "http://ads.cdn.example/banner/top.png");
        client.onPageFinished(page, "http://m.portal.example/news");

        AdsBlockSettingsActivity adblock = open(settings, R.id.block_ads_bar, AdsBlockSettingsActivity.class);
        assertEquals("1条", text(adblock, R.id.ads_block_stats_status));
        tap(adblock, R.id.ads_block_hint_bar);
        assertFalse(AdblockPrefs.isNoticeEnabled());
        tap(adblock, R.id.ads_block_toggle_bar);
        assertEquals("已关闭", text(adblock, R.id.toggle_status));
        assertEquals(View.GONE, adblock.findViewById(R.id.sub_switch_layout).getVisibility());
        assertNull(client.shouldInterceptRequest(page, "http://ads.cdn.example/banner/side.png"));

        tap(adblock, R.id.ads_block_stats_bar);
        tapInDialog(R.id.confirm);
        assertEquals("0条", text(adblock, R.id.ads_block_stats_status));
        assertEquals(0, AdblockPrefs.getInt("all_calculate"));

        adblock.finish();
        resume(settings);
        assertEquals("已关闭", text(settings, R.id.adblock_status));
    }
}
