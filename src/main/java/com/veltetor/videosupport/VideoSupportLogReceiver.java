/*
 * Turns player broadcasts into logging. Playback broadcasts either send a play log over HTTP or
 * save a watch record. Core-library load results become tracking events, and statistics broadcasts
 * from the player activity become Statistics events. sendPlayLog sends each play log as one GET
 * request on the shared async client and only logs the result.
 */
package com.veltetor.videosupport;

import cz.msebera.android.httpclient.Header;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltetor.util.Logger;
import com.veltetor.http.AsyncHttpManager;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.videosupport.model.VideoItem;
import com.veltetor.videosupport.model.VideoLogBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvivia.log.Statistics;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

public class VideoSupportLogReceiver extends BroadcastReceiver {
    private AsyncHttpClient httpClient = AsyncHttpManager.getInstance().getClient();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("videosupport", "VideoSupportLogReceiver - onReceive : " + action);
        if ("com.norrario.player.PLAYBACKACTION".equals(action)) {
            String webpageUrl = intent.getStringExtra("weburl");
            Logger.info("videosupport", "weburl : " + webpageUrl);
            int id = intent.getIntExtra("videoindex", 0);
            int position = intent.getIntExtra("playpos", 0);
            int playbackType = intent.getIntExtra("playbacktype", 0);
            String desc = intent.getStringExtra("errorDesc");
            String title = intent.getStringExtra("title");
            int duration = intent.getIntExtra("duration", 0);
            int height = intent.getIntExtra("videotype", 0);
            int logType = intent.getIntExtra("logType", 0);
            // logType 1 means a play log: playback type 2 sends event 3 with the error
            // description, types 0 and 1 send event 0 without one, and other types send nothing.
            // Any other logType saves a watch record instead, again only for types 0 and 1.
            if (1 == logType) {
                if (playbackType == 2) {
                    String jsScope = VideoHelper.findJsScopeMatch(context, webpageUrl);
                    int event = 3;
                    String moudle = VideoLogUtils.getVideoInfo(context, jsScope);
                    VideoLogBean bean = VideoLogUtils
                            .buildLogBean(context, webpageUrl, jsScope, event, desc);
                    sendPlayLog(moudle, bean);
                } else if (playbackType == 1 || playbackType == 0) {
                    String jsScope = VideoHelper.findJsScopeMatch(context, webpageUrl);
                    int event = 0;
                    String moudle = VideoLogUtils.getVideoInfo(context, jsScope);
                    VideoLogBean bean = VideoLogUtils.buildLogBean(context, webpageUrl, jsScope, event, null);
                    sendPlayLog(moudle, bean);
                }
            } else {
                if (playbackType == 1 || playbackType == 0) {
                    webpageUrl = VideoHelper.cleanUrl(webpageUrl);
                    // Arguments are title, play position, duration, cleaned page URL, the
                    // videotype extra and the videoindex extra. Missing int extras default to 0.
                    VideoItem item = new VideoItem(title, position, duration, webpageUrl, height, id);
                    VideoHelper.saveVideoRecord(context, item);
                }
            }
        } else if ("com.norrario.player.FAILLOADCOREACTION".equals(action)) {
            TrackingUtils.logEvent(new Object[]{"videoLibsInitFail"});
            Logger.info("videosupport", "vitamio libs init : " + "videoLibsInitFail");
        } else if ("com.norrario.player.SUCCESSLOADCOREACTION".equals(action)) {
            TrackingUtils.logEvent(new Object[]{"videoLibsInitOK"});
            Logger.info("videosupport", "vitamio libs init : " + "videoLibsInitOK");
        } else if ("com.norrario.player.STATISTICSEVENTACTION".equals(action)) {
            String eventName = intent.getStringExtra("eventName");
            String[] eventArgs = intent.getStringArrayExtra("eventArgs");
            handleStatisticsEvent(context, eventName, eventArgs);
        }
    }

    private void handleStatisticsEvent(Context context, String eventName, String[] eventArgs) {
        // eventName must not be null, because a switch on a null String throws
        // NullPointerException. Names not listed here are ignored.
        switch (eventName) {
            case "videoGestureEventBright":
            case "videoGestureEventVoice":
            case "videoKeyeventVoice":
            case "videoEventSeek":
            case "videoEventPlay":
            case "videoEventPause":
            case "videoEventLock":
            case "videoFromIntent":
            case "videoFromWeb":
                Statistics.onEvent(context.getApplicationContext(), eventName);
                break;
            case "videoActivityEvent":
                HashMap<String, String> videoActivityEvent = new HashMap<>();
                // eventArgs needs at least one element, which the player's onPause supplies as
                // elapsed seconds. The duration is sent as a map, and then the plain event is
                // counted as well.
                videoActivityEvent.put("videoActivityEvent", eventArgs[0]+"");
                Statistics.onEvent(context.getApplicationContext(), videoActivityEvent);
                Statistics.onEvent(context.getApplicationContext(), "videoActivityEvent");
                break;
        }
    }

    private void sendPlayLog(String moudle, VideoLogBean bean) {
        // The separator is URL-encoded once and reused between the r and moudle parts and between
        // every lo field.
        String enter = "|||";
        StringBuilder url = new StringBuilder();
        url.append("http://union2.50bang.org/web/ajax115?uId2=YOUR_UID");
        enter = URLEncoder.encode(enter);
        url.append("&r=" + URLEncoder.encode(bean.r)).append(enter + "moudle=" + moudle);
        StringBuilder lo = new StringBuilder();
        lo.append("channel=" + bean.channel);
        lo.append(enter + "status=" + bean.status);
        lo.append(enter + "dm=" + URLEncoder.encode(bean.dm.trim()));
        lo.append(enter + "dv=" + URLEncoder.encode(bean.dv));
        lo.append(enter + "av=" + URLEncoder.encode(bean.av));
        // dm, dv, av and r are encoded without a null check, so they must be non-null here.
        if(bean.jv == null)
        	bean.jv = "";
        lo.append(enter + "jv=" + URLEncoder.encode(bean.jv));
        lo.append(enter + "dec=" + (bean.dec == null ? "" : URLEncoder.encode(bean.dec)));
        // lo appears twice: once joined after the separator and once as the lo parameter, so the
        // same fields are sent in both places.
        url.append(enter + lo.toString());
        Date date = new Date();
        // Local hour of day, 0 to 23.
        url.append(enter + "hours=" + date.getHours());
        url.append("&lo=" + lo.toString());
        Logger.info("videosupport", "sendVideoPlayLog : " + url.toString());
        httpClient.addHeader("Referer", bean.r);
        httpClient.get(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger.info("videosupport", "sendVideoPlayLog onSuccess: " + s);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {
                Logger.info("videosupport", "sendVideoPlayLog onFailure: " + s);
            }
        });
    }
}
