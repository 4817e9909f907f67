/*
 * Applies WebSettings options only on API levels that have their setters and ignores the flag on
 * older releases. Smooth transition and content access need API 11.
 */
package com.veltetor.compat;

import android.os.Build;
import android.webkit.WebSettings;

public class WebSettingsCompat {

    public static void setSmoothTransition(WebSettings settings, boolean flag) {
        if(Build.VERSION.SDK_INT >= 11) {
            settings.setEnableSmoothTransition(flag);
        }
    }

    public static void setAllowContentAccess(WebSettings settings, boolean flag) {
        if(Build.VERSION.SDK_INT >= 11) {
            settings.setAllowContentAccess(flag);
        }
    }

    /**
     * The two file-URL access flags need API 16, so on earlier releases the WebView keeps its own
     * defaults.
     */
    public static void setAllowUniversalAccessFromFileUrls(WebSettings settings, boolean flag) {
        if(Build.VERSION.SDK_INT >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(flag);
        }
    }

    public static void setAllowFileAccessFromFileUrls(WebSettings settings, boolean flag) {
        if(Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(flag);
        }
    }
}
