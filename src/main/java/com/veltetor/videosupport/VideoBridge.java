/*
 * Connects page JavaScript to native video playback. The annotated methods run off the UI thread,
 * so each call becomes a Message for a handler on the main looper, which does the WebView and
 * activity work. Script requests inject either the main script or a named module script. Play
 * requests are parsed into a VideoInfo, merged with the stored watch record and passed to
 * VideoPlayerForBrowserActivity. Failures end in the page's _g_common_js.playError() callback.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltetor.util.Logger;
import com.veltetor.http.NetworkUtils;
import com.veltetor.videosupport.model.VideoInfoParser;
import com.veltetor.videosupport.model.VideoItem;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.norrario.player.media.StreamGroup;
import com.norrario.player.media.VideoInfo;

public class VideoBridge {
    public static final String videoBridgeName = "videobridge";

    private static String TAG = "VideoSupport";

    private Context mContext;
    private WebView mWebView;

    private final static int HANLE_VIDEO_JS_ERROR = 9;
    private final static int HANLE_VIDEO_PLAY_ERROR = 10;
    private final static int HANDLE_VIDEO_SCOPE_JS = 11;
    private final static int HANDLE_MAIN_JS = 12;
    private final static int HANLE_VIDEO_OPEN_PLAYER = 13;

    public VideoBridge(Context mContext, WebView mWebView) {
        this.mContext = mContext;
        this.mWebView = mWebView;
    }

    /**
     * Bound to the main looper because WebView methods must be called on the UI thread, while
     * JavascriptInterface methods are invoked on a separate WebView thread.
     */
    private VideoMessageHandler mVideoHandler = new VideoMessageHandler(Looper.getMainLooper());

    class VideoMessageHandler extends Handler {
        public VideoMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MAIN_JS:
                    if (mContext != null && mWebView != null) {
                        String js = VideoJsUtils.getJsCode(mContext);
                        if (!TextUtils.isEmpty(js)) {
                            mWebView.loadUrl("javascript:" + js);
                        }
                    }
                    break;
                // A named module script. If it is empty, or loadUrl throws, notifyNoMoudle reports
                // the missing module to the page.
                case HANDLE_VIDEO_SCOPE_JS:
                    String moudlename = (String) msg.obj;
                    if (mContext != null && mWebView != null) {
                        String js = VideoJsUtils.getJsByName(mContext, moudlename);
                        if (!TextUtils.isEmpty(js)) {
                            try {
                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:" + js);
                                    Logger.info(TAG, "load moudle Js - " + moudlename);
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "load moudle Js exception");
                                VideoHelper.notifyNoMoudle(mWebView, moudlename);
                            }
                        } else {
                            VideoHelper.notifyNoMoudle(mWebView, moudlename);
                        }
                    }
                    break;
                // Launches only when a network is connected. Offline, a short toast is shown and
                // the page gets no error callback.
                case HANLE_VIDEO_OPEN_PLAYER:
                    if (msg.obj instanceof VideoInfo) {
                        VideoInfo info = (VideoInfo) msg.obj;
                        if (!NetworkUtils.isAnyNetworkConnected(false)) {
                            CustomToast.showShortToast(mContext, R.string.base_net_error);
                        } else {
                            openVideoPlayer(info);
                        }
                    }
                    break;
                // Play errors are first logged with event code 2 for the js scope that matches the
                // current page URL, with the message HTML-encoded, and then the page's playError
                // runs. The log is skipped when mContext is null.
                case HANLE_VIDEO_PLAY_ERROR:
                    if (mWebView != null) {
                        if (mContext != null) {
                            String jsScope = VideoHelper.findJsScopeMatch(mContext, mWebView.getUrl());
                            VideoLogUtils.commitVideoLog(mWebView, mContext, jsScope,
                                    2, msg.obj == null ? null : TextUtils.htmlEncode(msg.obj.toString()));
                        }
                        mWebView.loadUrl("javascript:_g_common_js.playError();");
                    }
                    break;
                // Script errors only notify the page. The text sent by onJSError is not read here
                // and no log is written.
                case HANLE_VIDEO_JS_ERROR:
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:_g_common_js.playError();");
                    }
                    break;
            }
        }
    }

    /**
     * Empty names are ignored. A name equal to VideoJsUtils.getName(mContext) selects the main
     * script and any other name selects the module-scope script; the work is queued to the
     * UI-thread handler.
     */
    @JavascriptInterface
    public void loadMoudlejs(String moudlename) {
        if (!TextUtils.isEmpty(moudlename)) {
            Logger.info(TAG, "VideoBridge - loadMoudlejs : "+moudlename);
            Message message = new Message();
            message.obj = moudlename;
            if (moudlename.equals(VideoJsUtils.getName(mContext))) {
                message.what = HANDLE_MAIN_JS;
            } else {
                message.what = HANDLE_VIDEO_SCOPE_JS;
            }
            mVideoHandler.sendMessage(message);
        }
    }

    /**
     * Calls that arrive within 5 seconds of the last accepted one are dropped without any
     * callback. An empty string or the text "null" becomes a play error.
     */
    @JavascriptInterface
    public void openPlayVideo(String result) {
        if (isFastDoubleClick()) {
            return;
        }
        if (TextUtils.isEmpty(result) || result == null || "null".equals(result)) {
            mVideoHandler.sendMessage(mVideoHandler.obtainMessage(HANLE_VIDEO_PLAY_ERROR, "the video json is empty"));
            return;
        }
        Logger.info(TAG, "openPlayVideo : "+result);
        VideoInfo videoModel = VideoInfoParser.parseInfo(result);
        // Valid means at least one of the normal, high or super groups has a first stream with a
        // non-empty URL.
        if (isGetVideoUrl(videoModel)) {
            if (mContext != null) {
                VideoItem item = new VideoItem(videoModel.getTitle(), 0, 0,
                        VideoHelper.cleanUrl(videoModel.getPageUrl()), VideoHelper.getPlaySource(videoModel, mContext), 0);
                VideoHelper.queryVideoRecord(mContext, item);

                // The item's position becomes the selected type and its height becomes the resume
                // position. The player activity later uses the resume position as the play-list
                // start index and the selected type as the start position.
                videoModel.setSelectedType(item.getPosition());
                videoModel.setResumePosition(item.getHeight());
                Message message = mVideoHandler.obtainMessage(HANLE_VIDEO_OPEN_PLAYER, videoModel);
                mVideoHandler.sendMessage(message);
            } else {
                mVideoHandler.sendMessage(mVideoHandler.obtainMessage(HANLE_VIDEO_PLAY_ERROR, "context losed"));
            }
        } else {
            mVideoHandler.sendMessage(mVideoHandler.obtainMessage(HANLE_VIDEO_PLAY_ERROR, "video model is Invalide"));
        }
    }

    /**
     * js异常回调，提供给js调用的回调方法
     *
     * @param msg msg不为空为JS异常返回消息。
     */
    @JavascriptInterface
    public void onJSError(String msg) {
        Message message = mVideoHandler.obtainMessage(HANLE_VIDEO_JS_ERROR, msg);
        mVideoHandler.sendMessage(message);
    }

    private boolean isGetVideoUrl(VideoInfo model) {
        return model != null && (isVideoUrlNotEmpty(model.getNormalStreams()) ||
                isVideoUrlNotEmpty(model.getHighStreams()) || isVideoUrlNotEmpty(model.getSuperStreams()));
    }

    /**
     * Checks only the first stream, so a group whose first URL is empty counts as empty even if
     * later streams have URLs.
     */
    private boolean isVideoUrlNotEmpty(StreamGroup streamGroup) {
        return streamGroup != null && streamGroup.getStreams().size() > 0 &&
                !TextUtils.isEmpty(streamGroup.getStreams().get(0).getUrl());
    }

    private long lastClickTime = 0;

    /**
     * Returns true without moving the window when the last accepted call was less than 5000 ms
     * ago; otherwise it records the current time and returns false. Example: after a call accepted
     * at t, a call at t+3000 is rejected and one at t+5000 is accepted. A zero or negative gap is
     * accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 5000) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * NEW_TASK lets the start work from a non-Activity context. The VideoInfo travels as the
     * VideoModel extra, which initPlayUrlForWeb reads back as a Serializable.
     */
    private void openVideoPlayer(VideoInfo videoModel) {
        Intent intent = new Intent();
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, VideoPlayerForBrowserActivity.class);
        intent.putExtra("VideoModel", videoModel);
        mContext.startActivity(intent);
    }
}
