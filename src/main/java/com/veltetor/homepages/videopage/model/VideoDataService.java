package com.veltetor.homepages.videopage.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;

/**
 * Keeps the movies/TV page's last answer (banners and groups) as JSON in the preferences "video",
 * so the page can show it before the server answers again.
 */
public class VideoDataService {

    private static final String PREFS = "video";
    private static final String KEY = "videoBean";

    /** The kept answer, or an empty bean when there is none or it can't be read. */
    public static VideoBean getVideoBeanFromLocal(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        VideoBean bean = null;
        try {
            bean = JSON.parseObject(json, VideoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean == null ? new VideoBean() : bean;
    }

    public static void setVideoBean2JsonLocal(Context context, VideoBean bean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, JSON.toJSONString(bean)).commit();
    }
}
