/*
 * Static helpers for quick links: adding a site through FastLinkManager, reacting to a tap on a
 * grid item, turning typed text into either a page load or a search, and starting the add-link
 * screen. addQuickLink reports success by broadcasting an update with a toast. onItemClick logs
 * tracking events and clears the new badge. It then routes marker URLs or hands the rest to
 * openUrl. Loading, and opening the add screen, cast the context to BrowserActivity or Activity,
 * so callers must pass one.
 */
package com.veltetor.dragdropgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.commwebsite.AddQuickLinkActivity;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class QuickLinkHelper {
    /**
     * The confirmation broadcast and success toast go out only when addSite returns true;
     * otherwise the already-added message is shown.
     */
    public static void addQuickLink(Context context, String title, String url, String iconUrl, int logType) {
        // A null context makes the call a no-op, with no site stored and no toast.
        if (context != null)
        {
            boolean isFirst;
            isFirst = FastLinkManager.addSite(context, title, url, iconUrl, 0);

            if (isFirst) {
                // Receivers registered for this action get the extra action=add.
                Intent intent = new Intent();
                intent.putExtra("action", "add");
                intent.setAction("com.veltetor.ACTION_UPDATE_QUICK_LINKS");
                context.sendBroadcast(intent);
                CustomToast.showShortToast(context, context.getString(R.string.light_apps_quick_links_added_succ));
            } else {
                CustomToast.showShortToast(context, context.getString(R.string.light_apps_quick_links_added_failure_already_added));
            }
        }
    }

    public static void onItemClick(Context context, CommendSiteBean bean, ImageView newIconView, BrowserController browserController) {
        // The click event is logged only for beans that carry a non-empty id.
        if (!TextUtils.isEmpty(bean.getId()))
        {
            TrackingUtils.logEvent(new Object[]{"gridItemClick"});
        }

        final String url = bean.getUrl();
        final String title = bean.getTitle();
        // Clears the new badge on first open and saves only that bean.
        if (bean.getNewItem() == 1) {
            bean.setNewItem(0);
            newIconView.setVisibility(View.GONE);
            ArrayList<CommendSiteBean> list = new ArrayList<CommendSiteBean>();
            list.add(bean);
            FastLinkManager.updateSites(context, list);
        }
        // "hotnews" and "goto_add_page" are marker URLs that switch page or open the add page
        // instead of loading a site.
        if ("hotnews".equals(url)) {
            TrackingUtils.logEvent(new Object[]{"newsInD"});
            browserController.getMainView().switchToPage(1, true);
        } else if ("goto_add_page".equals(url)) {
            TrackingUtils.logEvent(new Object[]{"addFromH5"});
            ((BrowserActivity) context).loadUrl("http://app.quicklinks.example/addgrid/index.htm#mod:c=tj");
        } else {
            TrackingUtils.logEvent(new Object[]{title});
            // A null URL is only logged by title and opens nothing.
            if (url != null) {
                openUrl(context, url);
            }
        }
    }

    /**
     * 打开URL
     * @param inputUrl 输入的URL
     */
    private static void openUrl(Context context, String inputUrl) {
        String url = "";
        if (inputUrl.startsWith("www.") && (inputUrl.endsWith(".com") || inputUrl.endsWith(".cn"))) {
            url = "http://" + inputUrl;
        } else {
            url = inputUrl;
        }
        // 用户输入了URL并且URL中有“.”时直接加载该URL
        if (!(url.startsWith("http://") || url.startsWith("https://")) || !url.contains(".")) {
            //不是网址用搜索引擎搜索
            // 如果url中不包含“.”则在搜索引擎中搜索关键字
            if (!url.contains(".")) {
                if (url.startsWith("http://")) {
                    url = url.substring(7, url.length());
                } else if (url.startsWith("https://")) {
                    url = url.substring(8, url.length());
                }
            }
            //不是网址用搜索引擎搜索
            String[] searchEngs = context.getResources()
                    .getStringArray(R.array.search_eng_urls);
            // The first configured search engine is used; the query is URL-encoded onto its
            // prefix.
            String searchUrl = searchEngs[0] + URLEncoder.encode(url);
            ((BrowserActivity) context).loadUrl(searchUrl);
        } else {
            ((BrowserActivity) context).loadUrl(url);
        }
    }
    
    public static void openAddQuickLinkPage(Context context) {
        // The screen starts with request code 0, so its result returns to the calling activity's
        // onActivityResult; the context must be an Activity.
        Intent i = new Intent(context, AddQuickLinkActivity.class);
        ((Activity) context).startActivityForResult(i, 0);
    }
}
