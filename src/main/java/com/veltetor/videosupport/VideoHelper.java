/*
 * Static helpers for the browser's video support: they normalize page URLs, test them against the
 * comma-separated scope list and blacklist that VideoJsUtils keeps in preferences, choose a stream
 * quality, and read or write watch history through VideoDao. injectCommonJs combines the scope
 * check, the blacklist check and the stored main script, then loads that script into the WebView.
 * The notify methods call functions on the page's _g_common_js object, which that script is
 * expected to define. History is neither read nor written while AppSettings.privateMode is set.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.veltetor.AppSettings;
import com.veltetor.util.Logger;
import com.veltetor.http.NetworkUtils;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.VideoItem;
import com.norrario.player.media.MediaSource;
import com.norrario.player.media.StreamGroup;
import com.norrario.player.media.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoHelper {

	public static String cleanUrl(String url) {
		String s = null;
		if (!TextUtils.isEmpty(url)) {
			int end = url.indexOf("?");
			if (end > 0) {
				s = url.substring(0, end);
			} else {
				s = url;
			}
			if (url.contains("tudou.com")) {
				int hashIndex = s.indexOf("#");
				if (hashIndex > 0) {
					s = s.substring(0, hashIndex);
				}
			}
		}
		return s;
	}

	/**
	 * Returns the first stored scope entry that occurs in the URL, so the stored order decides
	 * ties. It returns null when the context or URL is missing, no list is stored, or nothing
	 * matches.
	 */
	public static String findJsScopeMatch(Context context, String url) {
		String val = null;
		if (context != null && !TextUtils.isEmpty(url)) {
			String[] jsScopeArray = VideoJsUtils.getJsScopeArray(context);
			if(jsScopeArray != null) {
				for (String j : jsScopeArray) {
					if (url.contains(j)) {
						val = j;
						break;
					}
				}
			}
		}
		return val;
	}

	/**
	 * The codes are 1 for normal, 2 for high and 3 for super streams. Wi-Fi prefers high, then
	 * normal, then super; mobile prefers normal, then high, then super. For example, on mobile
	 * with only high and super playable, the result is 2. With null input, no connection or
	 * nothing playable, the result falls back to 1.
	 */
	public static int getPlaySource(VideoInfo video, Context context) {
		if (context == null || video == null) {
			return 1;
		}
		if (NetworkUtils.isWifiConnected()) {
			if (video.getHighStreams() != null && hasPlayableUrl(video.getHighStreams())) {
				return 2;
			}
			if (video.getNormalStreams() != null && hasPlayableUrl(video.getNormalStreams())) {
				return 1;
			}
			if (video.getSuperStreams() != null && hasPlayableUrl(video.getSuperStreams())) {
				return 3;
			}
		} else if (NetworkUtils.isMobileConnected()) {
			if (video.getNormalStreams() != null && hasPlayableUrl(video.getNormalStreams())) {
				return 1;
			}
			if (video.getHighStreams() != null && hasPlayableUrl(video.getHighStreams())) {
				return 2;
			}
			if (video.getSuperStreams() != null && hasPlayableUrl(video.getSuperStreams())) {
				return 3;
			}
		}
		return 1;
	}

	public static VideoItem queryVideoRecord(Context context, VideoItem item) {
		VideoItem val = null;
		if (context != null && !AppSettings.privateMode) {
			val = new VideoDao(context).loadVideoItem(item);
		}
		return val;
	}

	/**
	 * Only the first stream of the group is checked; later entries with URLs do not count.
	 */
	public static boolean hasPlayableUrl(StreamGroup sg) {
		if (sg != null) {
			List<MediaSource> mediaList = sg.getStreams();
			if (mediaList != null && mediaList.size() > 0 && mediaList.get(0) != null && !TextUtils.isEmpty(mediaList.get(0).getUrl())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAllowedSite(String url){

		return !TextUtils.isEmpty(url) && !url.contains("tiantian.tv") && !url.contains("fengyunzhibo.com");
	}

	/**
	 * item must not be null, because its path is read first. A position of zero or less deletes
	 * the history row for that path and name instead of saving a record.
	 */
	public static void saveVideoRecord(Context context, VideoItem item) {
		if (context != null && !AppSettings.privateMode) {
			if(isAllowedSite(item.getPath())) {
				VideoDao dao = new VideoDao(context);
				if (item.getPosition() <= 0) {
					dao.deleteHistory(item.getPath(), item.getName());
				} else {
					dao.saveVideoItem(item);
				}
			}
		}
	}

	/**
	 * 判断当前页面是否需要注入与刮削相关的 js
	 */
	public static boolean matchesJsScope(Context context, String val){
		if (val != null) {
			ArrayList<String> jsScopeList = VideoJsUtils.getJsScopeList(context);
			int size = jsScopeList.size();
			for (int i = 0; i < size; i++) {
				if (val.contains(jsScopeList.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Empty entries are skipped, so a blank item can never match every URL.
	 */
	public static boolean isInBlackList(Context context, String val){
		if (val != null) {
			ArrayList<String> blacks = VideoJsUtils.getBlackList(context);
			int size = blacks.size();
			for(int i=0;i<size;i++){
				String scope = blacks.get(i);
				if(!TextUtils.isEmpty(scope) && val.contains(scope)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Injection needs more than 40 percent page progress, an in-scope URL that is not blacklisted,
	 * and a non-empty stored main script. The log line shows only the script's first 10
	 * characters.
	 */
	public static void injectCommonJs(Context context, WebView view, int progress) {
		// API 15+ inject js
		if (Build.VERSION.SDK_INT > 14 && view != null && progress > 40) {
			final String js = VideoJsUtils.getJsCode(context);
			if (matchesJsScope(context, view.getUrl())
					&& !isInBlackList(context, view.getUrl())) {
				if (!TextUtils.isEmpty(js)) {
					view.loadUrl("javascript:" + js);
					Logger.log("VideoSupport", "loadCommonVideoJs - " + js.substring(0, 10));
                }
            }
        }
    }

    public static void notifyPlayOver(WebView view) {
        if (view != null) {
            final String action = "_g_common_js.playOver();";
            view.loadUrl("javascript:" + action);
        }
    }

	/**
	 * Backslashes are doubled before quotes are escaped. In the opposite order, a'b would become
	 * a\\'b, and the quote would end the JS string early; this order gives a\'b.
	 */
	public static void notifyNoMoudle(WebView view, String moudle) {
		if (view == null || moudle == null) {
			return;
		}
		try {
			// 转义后再放入 JS 单引号字符串
			final String action = "_g_common_js.noMoudle('"+moudle.replace("\\", "\\\\").replace("'", "\\'")+"');";
			view.loadUrl("javascript:"+action);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 使用内置播放器在线播放
     */
	public static void openPlayer(Context context, String url, String title) {
		Intent i = new Intent(context, VideoPlayerForBrowserActivity.class);
		i.putExtra("path", url);
		i.putExtra("title", title);
		context.startActivity(i);
	}
}
