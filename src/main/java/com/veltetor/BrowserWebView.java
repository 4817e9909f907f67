package com.veltetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetor.compat.WebSettingsCompat;

/**
 * The WebView of a tab, set up as the browser uses it.
 */
public class BrowserWebView extends WebView {

    /** By the settings' "FontSize" (0 default, 1 small, 2 normal, 3 big) and "Browser_UA" (0 Android, 1 iPhone, 2 PC). */
    private static final int[] TEXT_ZOOM = {100, 75, 100, 150};
    private static final String[] USER_AGENTS = {null,
            "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1",
            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36"};

    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            applySettings(prefs);
        }
    };

    public BrowserWebView(Context context) {
        super(context);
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
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        applySettings(prefs);
        prefs.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    private void applySettings(SharedPreferences prefs) {
        getSettings().setTextZoom(TEXT_ZOOM[Integer.parseInt(prefs.getString("FontSize", "0"))]);
        getSettings().setUserAgentString(USER_AGENTS[Integer.parseInt(prefs.getString("Browser_UA", "0"))]);
    }
}
