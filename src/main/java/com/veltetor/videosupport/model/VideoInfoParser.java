/*
 * Turns a JSON string into a VideoInfo with a page URL, a title and three quality tiers of
 * streams. parseInfo reads the top-level fields, then calls parseSources once for each of the keys
 * "normal", "height" and "super" inside the "data" object. parseSources builds one StreamGroup per
 * key and uses parseDuration to turn a length string into whole seconds.
 */
package com.veltetor.videosupport.model;

import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrario.player.media.MediaSource;
import com.norrario.player.media.StreamGroup;
import com.norrario.player.media.VideoInfo;

public class VideoInfoParser {

    /**
     * Returns null only for null or empty input. A parse failure after the VideoInfo is created is
     * printed and the partly filled object is still returned. Parsed input that yields no object
     * gives an empty VideoInfo.
     */
    public static VideoInfo parseInfo (String jsonString){
        if(jsonString == null || jsonString.length() < 1)return null;

        VideoInfo info=null;
        try {
            JSONObject object = JSONObject.parseObject(jsonString);
            info=new VideoInfo();
            if (object!=null) {
                info.setPageUrl(object.getString("weburl"));

                // The title is unescaped as HTML first; if that throws, the raw string is kept.
                try {
                    info.setTitle(Html.fromHtml(object.getString("title")).toString());
                } catch (Exception e) {
                    info.setTitle(object.getString("title"));
                }

                // With a missing or empty "data" object all three stream groups stay unset.
                JSONObject videoObj=object.getJSONObject("data");
                if (videoObj!=null&&!videoObj.isEmpty()) {
                    StreamGroup type=parseSources("normal",videoObj);
                    info.setNormalStreams(type);

                    StreamGroup hdType=parseSources("height",videoObj);
                    info.setHighStreams(hdType);

                    StreamGroup superType=parseSources("super",videoObj);
                    info.setSuperStreams(superType);
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns whole seconds, or 0 for anything it cannot read. "125.7" keeps only the digits
     * before the first dot, giving 125, while ".5" gives 0. "1:02:03" gives 3600 + 120 + 3 = 3723
     * and "2:05" gives 125. Other colon counts, and mixed dots and colons, give 0.
     */
    private static int parseDuration(String duration) {
        int value = 0;
        if (!TextUtils.isEmpty(duration)) {
            if (duration.matches("[0-9.]+")) {
                int index = duration.indexOf(".");
                if (index > 0) {
                    value = Integer.parseInt(duration.substring(0, index));
                } else if (index < 0) {
                    value = Integer.parseInt(duration);
                }
            } else if (duration.matches("[0-9:]+")) {
                String[] durations = duration.split(":");
                if (durations.length == 3) {
                    value = value + Integer.parseInt(durations[0]) * 60 * 60;
                    value = value + Integer.parseInt(durations[1]) * 60;
                    value = value + Integer.parseInt(durations[2]);
                } else if (durations.length == 2) {
                    value = value + Integer.parseInt(durations[0]) * 60;
                    value = value + Integer.parseInt(durations[1]);
                }
            }
        }
        return value;
    }
    //普清，高清等
    public static StreamGroup parseSources(String type, JSONObject source) {
        StreamGroup group = new StreamGroup();
        group.setLabel(type);
        try {
            JSONArray array = source.getJSONArray(type);
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    MediaSource mediaSource = new MediaSource();
                    if (obj != null) {
                        if (TextUtils.isEmpty(obj.getString("url"))) {
                            //视频播放地址为空
                            return null;
                        }
                        mediaSource.setUrl(obj.getString("url"));
                        String size = obj.getString("size");
                        // A "size" value is stored only when it is all digits, so "12a" or "-5" is
                        // skipped and does not throw.
                        if (!TextUtils.isEmpty(size) && size.matches("[0-9]+")) {
                            mediaSource.setDuration(Long.parseLong(size));
                        }
                        // The "lenght" key is read as spelled and goes through parseDuration
                        // before being stored.
                        mediaSource.setBitrate(parseDuration(obj.getString("lenght")));
                        if (obj.containsKey("type")) {
                            mediaSource.setName(obj.getString("type"));
                        }
                    }
                    group.getStreams().add(mediaSource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }
}
