/*
 * Registers the app with a push SDK and turns a news push message into a launch of
 * BrowserActivity. handleNewsPush parses the message through ResolveData and passes the url and
 * source code to openNewsUrl. openNewsUrl tags the intent with the "news_push" action, which is
 * the action isNewsPush matches.
 */
package com.veltetor.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.BrowserActivity;
import com.veltetor.http.NetworkUtils;
import com.veltetor.push.model.PushData;
import com.veltetor.util.AppInfo;
import com.veltetor.util.Logger;
import com.obretor.pushsdk.PushSdkApi;

/**
 * 新闻推送专用代码块
 *
 */
public class PushManager {

    //注册爱心推
    public static void registerPush(Context context) {
        // Registration is skipped entirely when no network is connected.
        if (NetworkUtils.isAnyNetworkConnected(false)) {
            // If reading the channel metadata throws, this literal default is sent as the channel.
            String channel = "UMENG_CHANNEL_VALUE";
            try {
                channel = AppInfo.getMetaData(context, "UMENG_CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //获取版本号
            String version = AppInfo.getVersionName();
            String result = PushSdkApi.getSdkIntegrationInfo(context);
            // Version names containing "dev" register under one app id, and all others under the
            // other.
            int appId = (version.contains("dev")) ? 2023101750 : 1647247452;
            Logger.info("PushManager", "爱心推集成结果：" + result);
            PushSdkApi.register(context, appId, channel, version);
            PushSdkApi.enableStat(context, true);
        }
    }
    
    /**
     * 判断是否push新闻，有新闻推送的请求头
     */
    public static boolean isNewsPush(String action){
        // Null and empty actions give false; otherwise only an exact match counts.
        if(TextUtils.isEmpty(action)){
            return false;
        }
        return action.equals("news_push");
    }
    
    /**
     * 进行新闻推送响应
     */
    public static void handleNewsPush(Context context, String message){
        PushData pushData = ResolveData.parsePushMessage(message);
        // A parsed message with no url still reaches this point, and openNewsUrl then does nothing
        // because the url is empty.
        if(pushData != null){
            openNewsUrl(context, pushData.getUrl(), pushData.getFrom());
        }
        
    }
    
    /**
     * 通过服务端提供的地址打开链接
     */
    public static void openNewsUrl(Context context, String url, int from){
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(context,BrowserActivity.class);
            intent.setAction("news_push");
            intent.setData(Uri.parse(url));
            intent.putExtra("news_push_from", from);
            // NEW_TASK is required to start an activity from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }
}
