/*
 * Blocks ads in a WebView when adblock is enabled in AdblockPrefs and the page's domain is not
 * whitelisted. At page start and page finish, it injects a page-specific script from
 * AdBlockManager and then starts it. On finish it also clears the visited-page records.
 * shouldInterceptRequest checks each sub-resource against the page URL and swaps a blocked one for
 * a tiny text/html response. It records the blocked URL, and returning null lets the WebView load
 * the resource normally.
 */
package com.veltetor.js.adblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.veltetor.util.Logger;

import java.io.ByteArrayInputStream;

@SuppressLint("NewApi")
public class Adblock {

    private final static String TAG = Adblock.class.getSimpleName();
    private Context context;
    private AdBlockManager adManager;


    public Adblock(Context context) {
        this.context = context;
        // The manager from getInstance holds the block rules, the whitelist and the visited-page
        // records this class updates.
        this.adManager = AdBlockManager.getInstance();
    }

    /**
     *
     * @Title: onPageStart
     * @param view
     * @return void
     */
    public void onPageStart(final WebView view) {
        if (view != null) {
            injectAdScript(view);
        }
    }


    /**
     *
     * @Title: onPageFinished
     * @param view
     * @return void
     */
    public void onPageFinished(final WebView view) {
        if (view != null) {
            injectAdScript(view);
            // The script is injected before the records are cleared, so the build still sees what
            // was recorded while the page loaded.
            adManager.clearVisitedPages();
        }
    }


    private void injectAdScript(final WebView view) {
        final String url = view.getUrl();
        // Filtering depends on the page's own URL, so a whitelisted page gets no script at all.
        if (!TextUtils.isEmpty(url) && shouldFilter(url)) {
            String adScript = adManager.buildPageScript(url);
            if (adScript != null) {
                view.loadUrl("javascript:" + adScript);
                // This is a separate load sent after the module script, because it calls
                // zteAdbModule, which that script must have defined first.
                view.loadUrl("javascript:zteAdbModule.start();");
            }
        }
    }


    /**
     *
     * @Title: clearVisited
     * @return void
     */
    public void clearVisited() {
        adManager.clearVisitedPages();
    }


    /**
     * @Title: shouldInterceptRequest
     * @param view
     * @param url  返回未加载完成的url链接
     * @param hostUrl  当前页面地址
     * @return WebResourceResponse
     */
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url,final String hostUrl) {
        WebResourceResponse resp = null;
        // The decision uses hostUrl, the page address, so every resource requested by a
        // whitelisted page loads unchecked.
        if (view != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(hostUrl) && shouldFilter(hostUrl)) {
            if (adManager.shouldBlock(url, hostUrl)) {
                Logger.logDebug(TAG, "match block url:" + url + " HostUrl:" + hostUrl);
                adManager.recordPage(url);
                // The single-byte body replaces the ad content without a network request.
                byte[] bs = new byte[1];
                ByteArrayInputStream stream = new ByteArrayInputStream(bs);
                resp = new WebResourceResponse("text/html", "UTF-8", stream);
            }
        }
        return resp;
    }



    private boolean shouldFilter(final String url) {
        // Both checks must pass: the URL is not whitelisted and adblock is enabled.
        return !adManager.isWhiteDomain(url) && AdblockPrefs.isAdblockEnabled();
    }
}
