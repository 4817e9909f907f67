package com.veltetor.js;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;
import com.veltetor.js.adblock.AdBlockJsInterface;
import com.veltetor.js.adblock.AdblockPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad blocking and the page bridges through a tab's own WebViewClient and WebView, with the rules from the assets. */
@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {

    private WebView webView;
    private WebViewClient client;

    @Before
    public void startBrowser() {
        BrowserActivity activity = Launcher.startBrowser(new Intent(Intent.ACTION_MAIN));
        webView = activity.getCurrentWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    private boolean blocked(String page, String request) {
        client.onPageStarted(webView, page, null);
        return client.shouldInterceptRequest(webView, request) != null;
    }

    @Test
    public void adRequestsOfAPageGetTheEmptyResponse() {
        int before = AdblockPrefs.getInt("all_calculate");
        client.onPageStarted(webView, "http://m.portal.example/news", null);
        assertNotNull(client.shouldInterceptRequest(webView, "http://ads.cdn.example/banner/top.png"));
        assertNotNull(client.shouldInterceptRequest(webView, "http://img3.cdn.example/adserver/x.js"));
        assertNull(client.shouldInterceptRequest(webView, "http://img3.cdn.example/pics/photo.jpg"));
        assertEquals(2, AdblockPrefs.getInt("single_calculate"));
        assertEquals(before + 2, AdblockPrefs.getInt("all_calculate"));
    }

    @Test
    public void whiteListedSitesLetEverythingThrough() {
        assertFalse(blocked("http://www.m.sites.example/", "http://ads.cdn.example/banner/top.png"));
        assertTrue(blocked("http://m.portal.example/", "http://ads.cdn.example/banner/side.png"));
    }

    @Test
    public void thirdPartyRuleSparesThePageItsOwnFiles() {
        assertTrue(blocked("http://m.portal.example/", "http://img2.cdn.example/ad/1.gif"));
        assertFalse(blocked("http://img2.cdn.example/ad/", "http://img2.cdn.example/ad/2.gif"));
    }

    @Test
    public void pageScriptCountAddsToTheTotalOncePerPage() {
        client.onPageStarted(webView, "http://m.portal.example/", null);
        int before = AdblockPrefs.getInt("all_calculate");
        AdBlockJsInterface bridge = (AdBlockJsInterface) shadowOf(webView).getJavascriptInterface(
                AdBlockJsInterface.ADBLOCK_NAME_INTERFACE);
        bridge.showAdbNumber("3");
        bridge.showAdbNumber("5");
        assertEquals(before + 3, AdblockPrefs.getInt("all_calculate"));
    }

    @Test
    public void everyNewTabCarriesThePageBridges() {
        BrowserActivity activity = Launcher.startBrowser(new Intent(Intent.ACTION_MAIN));
        ((com.veltetor.BrowserController) activity.getController()).openNewTab();
        WebView tabView = activity.getCurrentWebView();
        for (String bridge : new String[]{AdBlockJsInterface.ADBLOCK_NAME_INTERFACE, "History",
                com.veltetor.videosupport.VideoBridge.videoBridgeName,
                com.veltetor.homepages.weather.WeatherBridgeForWebView.weatherBridgeName}) {
            assertNotNull(bridge, shadowOf(tabView).getJavascriptInterface(bridge));
        }
    }
}
