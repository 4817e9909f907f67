/*
 * Handles taps, long presses and touches on home-page navigation items whose URL, title, category
 * id and tracking info are stored as view tags. onTouch records the last raw screen position
 * without consuming the event, so a later long press can open the fragment's context menu at that
 * point. A tap on a valid URL that the classifier maps to no tab loads it in the browser activity;
 * any other URL is handed to the callback as its link flag to switch tabs. Unless the same
 * listener also receives touch events, the menu opens at the default point (1,1).
 */
package com.veltetor.homepages;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.util.ThemeUtils;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.homepages.view.TopNewsLayout;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

public class HomeItemListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Written by onTouch and read by onLongClick; stays at (1,1) until the first touch arrives.
     */
    private final TouchPoint touchPoint = new TouchPoint();
    private IndexHomeFragment homeFragment;
    private HomeActionCallback callback;

    public HomeItemListener(IndexHomeFragment fragment, HomeActionCallback callback) {
        homeFragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Views without a URL tag skip navigation and only get the generic click log at the end.
        Object url = v.getTag(R.id.website_nav_url);
        if (url != null) {
            String urlStr = url.toString();
            int linkFlag = NavUrlClassifier.classifyUrl(urlStr);
            // A URL classified as LINK_FLAG_ENT (2) fails this test and goes to the tab-switch
            // branch instead of loading.
            if (URLUtil.isValidUrl(urlStr) && linkFlag == NavUrlClassifier.LINK_FLAG_NONE) {
                Object title = v.getTag(R.id.website_nav_title);
                String titleStr;
                if (title != null) {
                    titleStr = title.toString();
                }
				
				// In no-image mode a game URL only shows a warning toast; the page still loads
				// right after. indexOf > 0 requires the path to appear after index 0.
				if(AppSettings.isNoImageMode(homeFragment.getActivity()) && urlStr.indexOf("shouyou.portal.example/m/online/games/") > 0){
                	CustomToast.makeToast(homeFragment.getActivity(), "当前为无图模式，请关闭后进行游戏", Toast.LENGTH_LONG).show();
                }
				
                ((BrowserActivity) homeFragment.getActivity()).loadUrl(urlStr);
                // Top-news items log their tracking type and column; other items log their cid
                // joined with the URL.
                String cid = (String) v.getTag(R.id.home_page_item_cid);
                if (null != cid) {
                    if(cid.equals(TopNewsLayout.newsCid)){
                        UmengInfo umengInfo = (UmengInfo) v.getTag(R.id.umeng_event_tag);
                        if (null != umengInfo) {
                            TrackingUtils.logEvent(umengInfo.type+"_"+umengInfo.colum);
                        }
                    }else {
                        TrackingUtils.logEvent("cid" + cid + "_" + urlStr);
                    }
                }
            } else {
                String cid = (String) v.getTag(R.id.home_page_item_cid);
                if (null != cid) {
                    TrackingUtils.logEvent("cid" + cid + "_" + urlStr);
                }
                // An invalid URL that matches no tab also arrives here and passes LINK_FLAG_NONE
                // (-1).
                callback.onTabSelected(linkFlag);
            }
        }
        TrackingUtils.logViewClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // In night mode no menu opens, but the long press is still consumed by returning true.
        if (!ThemeUtils.isNightMode()) {
            Object url = v.getTag(R.id.website_nav_url);
            if (url != null) {
                String urlStr = url.toString();
                if (URLUtil.isValidUrl(urlStr)) {
                    Object title = v.getTag(R.id.website_nav_title);

                    String titlestr = "";
                    if (title != null) {
                        titlestr = v.getTag(R.id.website_nav_title).toString();
                    }
                    homeFragment.getContentView().showContextMenu(v, urlStr, titlestr, (int) touchPoint.rawX, (int) touchPoint.rawY);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchPoint.rawX = event.getRawX();
        touchPoint.rawY = event.getRawY();
        // Returning false lets the view keep handling the touch, so click and long-click still
        // fire.
        return false;
    }

    private class TouchPoint {

        public float rawX = 1.0f;
        public float rawY = 1.0f;
    }
}
