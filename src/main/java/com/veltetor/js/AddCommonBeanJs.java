/*
 * Lets page JavaScript work with the local desktop links through @JavascriptInterface methods.
 * Pages can add a site, open the add-link page, or ask for the current desktop sites. For that
 * last request, getBeans builds a call to the page function getCommonBeanUrls that carries MD5
 * hashes of every desktop site URL. It then loads that call into the WebView as a javascript: URL,
 * which needs context to be an Activity.
 */
package com.veltetor.js;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.veltetor.BrowserWebView;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.dragdropgrid.QuickLinkHelper;
import com.veltetor.util.Md5Util;

import java.util.List;

/**
 * javascript操作本地桌面图标
 */
public class AddCommonBeanJs {

    private Context context;
    private BrowserWebView webView;

    public AddCommonBeanJs(Context mContext, BrowserWebView mWebView) {
        context = mContext;
        webView = mWebView;
    }

    /**
     * 页面回调函数，添加指定网址到桌面
     */
    @JavascriptInterface
    public void add(String alias, String url, String icon) {
        // A missing alias or url makes the call do nothing, while an empty icon is still passed
        // on.
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(url)) {
            return;
        }

        QuickLinkHelper.addQuickLink(context, alias, url, icon, 0);
    }

    /**
     * 页面回调函数，传送本地桌面网址
     */
    @JavascriptInterface
    public void getBeans() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JavascriptInterface methods run off the UI thread, and WebView.loadUrl must run
                // on it, so the call is posted to the Activity.
                webView.loadUrl("javascript:" + sendUrls(context));
            }
        });
    }

    /**
     * 给页面传送Md5处理过的网址
     */
    @JavascriptInterface
    public String sendUrls(Context context) {
        final StringBuilder sb = new StringBuilder();
        sb.append("getCommonBeanUrls").append("('");
        List<CommendSiteBean> list =  FastLinkManager.getDeskTopSites(context);
        for (CommendSiteBean bean : list) {
            sb.append(Md5Util.md5(bean.getUrl())).append(",");
        }
        // This removes the trailing comma, so two sites give getCommonBeanUrls('h1,h2'). An empty
        // list skips the removal and gives getCommonBeanUrls('').
        if (list.size() > 0)
            sb.deleteCharAt(sb.length() - 1);
        sb.append("')");
        return sb.toString();
    }

    /**
     * 添加网址
     */
    @JavascriptInterface
    public void addByUser() {
        QuickLinkHelper.openAddQuickLinkPage(context);
    }
}
