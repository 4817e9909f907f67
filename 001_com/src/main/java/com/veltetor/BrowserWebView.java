package com.veltetor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetor.compat.WebSettingsCompat;

/**
 * The WebView of a tab, set up as the browser uses it.
 */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        this(context, null);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(AppSettings.isNoImageMode(context));
        WebSettingsCompat.setAllowContentAccess(settings, true);
        WebSettingsCompat.setAllowFileAccessFromFileUrls(settings, false);
        WebSettingsCompat.setAllowUniversalAccessFromFileUrls(settings, false);
    }
}
