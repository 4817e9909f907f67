/*
 * Builds a statistics record for a video page and serializes it with fastjson. The record holds
 * the device model, OS release, "app name-version", the stored version of the page's script
 * module, a status code, a description, the page URL and the channel. commitVideoLog hands that
 * JSON to _g_common_js.goStatistics through a javascript: URL.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.veltetor.util.Logger;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.VideoLogBean;

public class VideoLogUtils {

	/**
	 * Returns null if the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
    }

	public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName = null;
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			appName = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
    }

	/**
	 * Looks the version up in VideoDao by site scope, not by module name.
	 */
	public static String getJsVersion(Context context, String moudleName) {
		return new VideoDao(context).getVersionByScope(moudleName);
	}

	public static String getVideoInfo(Context context, String result) {
		return new VideoDao(context).getNameByScope(result);
	}

	/**
	 * The JSON is escaped backslashes first, as in VideoHelper.notifyNoMoudle, so quotes inside it
	 * cannot close the single-quoted argument.
	 */
	public static void commitVideoLog(WebView view,Context context,String moudle,int status, String dec) {
		if (view != null && context != null) {
			String url = view.getUrl();
			// 转义后再放入 JS 单引号字符串
			final String logData = getLogData(context, url, moudle, status , dec).replace("\\", "\\\\").replace("'", "\\'");
			final String action = "_g_common_js.goStatistics('" +logData+"');";
			view.loadUrl("javascript:"+action);
			Logger.log("VideoSupport", "commitVideoLog : " + action);
		}
	}
	
	public static VideoLogBean buildLogBean(Context context,String url, String moudle, int status, String dec) {
		VideoLogBean bean = new VideoLogBean();
		bean.dm = Build.MODEL;
		bean.dv = android.os.Build.VERSION.RELEASE;
		// For example, "App" and "2.0" give "App-2.0"; a failed lookup shows up as "null" in that
		// string.
		bean.av = getAppName(context) + "-" + getAppVersion(context);
		bean.jv = getJsVersion(context, moudle);
		bean.status = status;
		bean.dec = dec;
		bean.r = url;
		bean.channel = VideoJsUtils.channel;
		return bean;
	}
	
	public static String getLogData(Context context,String url, String moudle, int status, String dec) {
		VideoLogBean build = buildLogBean(context,url,moudle,status,dec);
		String json = JSON.toJSONString(build);
		Logger.log("VideoSupport", "getLogData : " + json);
		return json;
	}

}
