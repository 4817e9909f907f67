/*
 * Parses a push message whose "extra" field holds a second JSON document as a string. It pulls out
 * the url to open and an integer source code and stores them in a PushData, following the shape
 * shown in the sample inside the method.
 */
package com.veltetor.push;

import android.text.TextUtils;

import com.veltetor.push.model.PushData;
import com.veltetor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析从推送后台传递过来的数据，跟后台约定的要一致，这里只是参考
 *
 */
public class ResolveData {

    private static String urlKey = "url";
    private static String extraKey = "extra";
    private static String fromKey = "from";

    /**
     * 解析爱心推传递过来的欲推荐数据
     */
    public static PushData parsePushMessage(String msg) {

        PushData pushContent = null;
        if (!TextUtils.isEmpty(msg)) {
            // 有msg存在时，进行数据解析
            // {"msg":"参考","extra":"{\"url\":\"http:\/\/www.baidu.com\",\"from\":$from}","msgId":4459}

            try {
                // The PushData is created before parsing, so any non-empty message returns a
                // non-null object, even when the JSON is malformed or has no extra field. Only a
                // null or empty message returns null.
                pushContent = new PushData();
                JSONObject jobjtrans = new JSONObject(msg);
                if (jobjtrans.has(extraKey)) {
                    String extra = jobjtrans.getString(extraKey);
                    // The extra value is read as a string and parsed again, so it must itself be
                    // JSON text.
                    JSONObject jobj = new JSONObject(extra);
                    // 获取待打开的url
                    int from = 0;
                    String url = "";

                    // A missing key leaves the matching PushData field unset; the local defaults
                    // for from and url only feed the log line.
                    if (jobj.has(fromKey)) {
                        from = jobj.getInt(fromKey);
                        pushContent.setFrom(from);
                    }
                    if (jobj.has(urlKey)) {
                        // The url is trimmed of surrounding whitespace before it is stored.
                        url = jobj.getString(urlKey).trim();
                        pushContent.setUrl(url);
                    }
                    Logger.info("ResolveData", "新闻推送来自：" + from + " 新闻地址:" + url);
                }
            } catch (JSONException e) {
                // On a parse error, any fields set before the failure are kept.
                e.printStackTrace();
                Logger.info("ResolveData", e.getMessage());
            }
            Logger.info("wb", "pushContent:" + pushContent);
        }
        return pushContent;
    }
}
