/*
 * Reports private browsing as on only for a non-null WebView on API 11 or later that has it
 * enabled.
 */
package com.veltetor.compat;

import android.os.Build;
import android.webkit.WebView;

public class WebViewCompat {

    public static boolean isPrivateBrowsing(WebView webView) {
        return Build.VERSION.SDK_INT >= 11 && webView != null && webView.isPrivateBrowsingEnabled();
    }
}
