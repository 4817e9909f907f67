package com.veltetor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.js.AddCommonBeanJs;
import com.veltetor.compat.WebViewCompat;
import com.veltetor.js.History;
import com.veltetor.js.adblock.AdBlockJsInterface;
import com.veltetor.js.adblock.Adblock;
import com.veltetor.js.adblock.AdblockPrefs;
import com.veltetor.downloadprovider.downloads.DownloadUtils;
import com.veltetor.browser.history.HistoryUtil;
import com.veltetor.homepages.weather.WeatherBridgeForWebView;
import com.veltetor.util.ModeChangeListener;
import com.veltetor.videosupport.VideoBridge;
import com.veltetor.videosupport.VideoHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One browser tab: its WebView, or the home page in its place ("about:homepage").
 */
public class Tab implements Controller {

    public static final String HOME_URL = "about:homepage";

    private final BrowserController ui;
    private final BrowserWebView webView;
    private final Adblock adblock;
    /** The page the tab shows, for requests that the page makes off the main thread. */
    private volatile String pageUrl;
    private boolean homePage = true;

    public Tab(final Context context, BrowserController ui) {
        this.ui = ui;
        webView = new BrowserWebView(context);
        adblock = new Adblock(context);
        webView.addJavascriptInterface(new AdBlockJsInterface(webView), AdBlockJsInterface.ADBLOCK_NAME_INTERFACE);
        webView.addJavascriptInterface(new History(context), "History");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                AdblockPrefs.resetInt("single_calculate");
                adblock.onPageStart(view);
                ui.onProgressChanged(Tab.this, 100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                adblock.onPageFinished(view);
                ui.onProgressChanged(Tab.this, 1000);
                if (!AppSettings.privateMode && !WebViewCompat.isPrivateBrowsing(view)) {
                    HistoryUtil.recordVisit(view.getContext(), url, view.getTitle());
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return adblock.shouldInterceptRequest(view, url, pageUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ui.onProgressChanged(Tab.this, newProgress * 10);
                VideoHelper.injectCommonJs(context, view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                ui.onTabChanged(Tab.this);
            }
        });
        webView.addJavascriptInterface(new VideoBridge(context, webView), VideoBridge.videoBridgeName);
        webView.addJavascriptInterface(new WeatherBridgeForWebView(), WeatherBridgeForWebView.weatherBridgeName);
        webView.addJavascriptInterface(new AddCommonBeanJs(context, webView), "AddCommonBeanJs");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if ("application/vnd.android.package-archive".equals(mimetype)) {
                    DownloadUtils.startDownloadFromPage((Activity) context, url, contentLength, UrlHelper.guessFileName(url, contentDisposition, mimetype));
                } else {
                    DownloadUtils.startDownload((Activity) context, url, contentLength, contentDisposition, mimetype);
                }
            }
        });
        setNightMode(AppSettings.getInstance().isNightMode());
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    public boolean isHomePage() {
        return homePage;
    }

    public String getUrl() {
        return homePage ? HOME_URL : webView.getUrl();
    }

    public String getTitle() {
        String title = homePage ? null : webView.getTitle();
        return TextUtils.isEmpty(title) ? getUrl() : title;
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (HOME_URL.equals(url)) {
            homePage = true;
        } else {
            homePage = false;
            webView.loadUrl(url, headers == null ? new HashMap<String, String>() : headers);
        }
        ui.onTabChanged(this);
    }

    /** From a page back through its history, and from the first page back to the home page. */
    public boolean canGoBack() {
        return !homePage;
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            homePage = true;
        }
        ui.onTabChanged(this);
    }

    public boolean canGoForward() {
        return homePage ? webView.getUrl() != null : webView.canGoForward();
    }

    public void goForward() {
        if (homePage) {
            homePage = webView.getUrl() == null;
        } else {
            webView.goForward();
        }
        ui.onTabChanged(this);
    }

    @Override
    public BaseUi getUi() {
        return ui;
    }

    /** The page's background follows night mode. */
    @Override
    public void setNightMode(boolean night) {
        webView.setBackgroundColor(night ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
    }

    @Override
    public void setNightMode(ModeChangeListener listener, boolean night) {
        listener.onModeChanged(night);
    }
}
