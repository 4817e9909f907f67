/*
 * Updates the browser's current page from player broadcasts and holds the browser activity only
 * weakly, so a registered receiver does not keep it alive. A finished-play log calls
 * notifyPlayOver, and a playback error of type 2 calls the page's playError. A cancelled core load
 * calls playError only when its weburl matches the current page. When the activity is gone, a
 * videoEventBrowserLose event is reported.
 */
package com.veltetor.videosupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.veltetor.BrowserActivity;
import com.veltetor.util.Logger;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class VideoSupportReceiver extends BroadcastReceiver {
    private WeakReference<BrowserActivity> activityRef;

    public VideoSupportReceiver(BrowserActivity mActivity) {
        activityRef = new WeakReference<BrowserActivity>(mActivity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("videosupport", "VideoSupportReceiver - onReceive : " + action);
        if ("com.norrario.player.PLAYBACKACTION".equals(action)) {
            int playbackType = intent.getIntExtra("playbacktype", 0);
            int logType = intent.getIntExtra("logType", 0);
            WebView webView = null;
            if (activityRef.get() != null) {
                webView = activityRef.get().getCurrentWebView();
            } else {
                MobclickAgent.onEvent(context.getApplicationContext(), "videoEventBrowserLose");
            }
            // notifyPlayOver is called even when webView is null, that is, when the activity has
            // been collected.
            if (1 == logType) {
                VideoHelper.notifyPlayOver(webView);
            } else {
                if (playbackType == 2 && webView != null) {
                    webView.loadUrl("javascript:_g_common_js.playError();");
                    Logger.info("videosupport", "VideoSupportReceiver - load playerror js #2 ");
                }
            }
        } else if ("com.norrario.player.CANCLELOADCOREACTION".equals(action)) {
            if (activityRef.get() != null) {
                WebView mWebView = activityRef.get().getCurrentWebView();
                String weburl = intent.getStringExtra("weburl");
                // Matching the current URL keeps the error from reaching a page other than the one
                // that started the load.
                if (!TextUtils.isEmpty(weburl) && mWebView != null &&
                        weburl.equals(mWebView.getUrl())) {
                    mWebView.loadUrl("javascript:_g_common_js.playError();");
                    Logger.info("videosupport", "VideoSupportReceiver - load playerror js #3 ");
                }
            } else {
                Statistics.onEvent(context.getApplicationContext(), "videoEventBrowserLose");
            }
        }
    }
}
