/*
 * Log record for one video attempt, carrying descriptive strings and a status. The status takes
 * one of the four constants below, from success through script, empty-URL and playback errors.
 */
package com.veltetor.videosupport.model;

public class VideoLogBean {
    public String dec;
    public String r;
    public String av;
    public String dm;
    public int status;
    public String dv;
    public String jv;
    public String channel;

    //状态值 0-正常 1-js错误 2-请求视频url 为空 3-视频无法播放
    public static final int STATUS_SUCCESS= 0;
    public static final int STATUS_JS_ERROR = 1;
    public static final int STATUS_VIDEO_URL_NULL_ERROR=2;
    public static final int STATUS_VIDEO_PLAY_ERROR=3;
}
