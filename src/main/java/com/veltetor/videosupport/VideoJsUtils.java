/*
 * Keeps the video scripts current. fetchAppConfig downloads a JSON configuration that names a main
 * script and a list of modules, and parseData turns it into VideoJSData. loadMain then fetches the
 * main script when its version changed or none is stored, and updateMoudles fetches each outdated
 * module. The main script's scope list, blacklist and metadata go into the "video"
 * SharedPreferences, while script bodies go through VideoDao. If the configuration request fails,
 * the last good response saved under "jsonMainJsData" is processed instead.
 */
package com.veltetor.videosupport;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.util.Logger;
import com.veltetor.http.AsyncHttpManager;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.ModuleSummary;
import com.veltetor.videosupport.model.VideoJSData;
import com.veltetor.videosupport.model.VideoJSMain;
import com.veltetor.videosupport.model.VideoJSMoudle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class VideoJsUtils {

	/**
	 * Sent as the channel parameter of the configuration request and copied into statistics
	 * records.
	 */
	public static String channel = "llq";
	static String TAG = "VideoJSUtils";
	/**
	 * Created from the first Context given to getPrefs and reused for every later call, whatever
	 * context is passed then.
	 */
	private static SharedPreferences prefs;
    private static AsyncHttpClient httpClient = AsyncHttpManager.getInstance().getClient();
    private static ThreadPoolExecutor executor = null;

    /**
     * The delay is in milliseconds. new Handler() binds to the calling thread's Looper, so the
     * caller's thread must have one.
     */
    public static void scheduleUpdate(int period){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new VideoJsUtils().fetchAppConfig();
            }
        },period);
    }

    public static String getJsByName(Context context, String name){
        return new VideoDao(context).getJsByName(name);
    }

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("video", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static String getName(Context context) {
		return getPrefs(context).getString("name", null);
	}

	/**
	 * 判断命中的JS 刮削模块
	 */
	public static String[] getJsScopeArray(Context context) {
		// Returns null when no list is stored. The stored form ends with a comma, which
		// String.split drops, so "a.com,b.com," gives two entries.
		String jsScope = getPrefs(context).getString("jsScope", null);
		String[] sArray  = null;
		if (jsScope != null) {
			sArray = jsScope.split(",");
		}
		return sArray;
	}
	
	/**
	 * 获取 JS 注入范围列表
	 */
	public static ArrayList<String> getJsScopeList(Context context) {
		String jsScope = getPrefs(context).getString("jsScope", null);
		ArrayList<String> sArray = new ArrayList<String>();
		if (jsScope != null) {
			String[] ss = jsScope.split(",");
			for (String string : ss) {
				sArray.add(string);
			}
		}
		return sArray;
	}

	public static ArrayList<String> getBlackList(Context context){
		String blackList = getPrefs(context).getString("blackList", null);
		ArrayList<String> sArray = new ArrayList<String>();
		if (blackList != null) {
			String[] ss = blackList.split(",");
			for (String string : ss) {
				sArray.add(string);
			}
		}
		return sArray;
	}

	/**
	 * Returns an empty string until a main script name is stored; loadMain treats that as "not
	 * installed" and downloads.
	 */
	public static String getJsCode(Context context) {
		String name = getName(context);
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		return new VideoDao(context).getJsContent(name);
	}
	
	/**
	 * Failures are ignored and the previously stored body stays. Because its version still
	 * differs, updateMoudles requests the module again on the next configuration fetch.
	 */
	public static void downloadJs(final Context context,final ModuleSummary moduleSummary) {
        if (null == moduleSummary) {
            return;
        }
        String url = moduleSummary.getScript();
		if (!TextUtils.isEmpty(url)) {
            httpClient.get(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Logger.log("VideoSupport", "downOrUpdateJS - " + moduleSummary.getScript() + " ; " + s.length());
                    saveJs(context, moduleSummary, s);
                }
            });
		}
	}
	
	/**
	 * The row is inserted on VideoDao's executor, so it lands after this method returns. siteScope
	 * is left out when it is empty.
	 */
	public static void saveJs(Context context, ModuleSummary moduleSummary, String result) {
		if (!TextUtils.isEmpty(result)) {
			ContentValues values = new ContentValues();
			values.put("name", moduleSummary.getName());
			values.put("version", moduleSummary.getVersion());
			if (!TextUtils.isEmpty(moduleSummary.getSiteScope())) {
				values.put("siteScope", moduleSummary.getSiteScope());
			}
			values.put("js", result.getBytes());
			VideoDao.getExecutor().execute(new VideoDao.InsertVideoJsTask(context, values));
		}
	}

    /**
     * On success, the raw body is saved only if it parsed and has a main section, so a broken
     * response never replaces the last good one. On failure, the saved copy goes through the same
     * loadMain and updateMoudles steps.
     */
    public void fetchAppConfig() {

    	final Application application = Browser.getApplication();
		String url = String.format("http://config.example/moviecore/server/mversion/index.php?ctl=appConfig&channel=%s&version=1.0",VideoJsUtils.channel);
        httpClient.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                VideoJSData data = getSavedMainData(application);
				if (data != null && data.main != null) {
					loadMain(application,data.main);
					updateMoudles(application, data);
				}
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
            	VideoJSData data = null;
    			try {
					data = parseData(s);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if (data != null && data.main != null) {
					saveJsonMain(application, s);
					loadMain(application, data.main);
					updateMoudles(application, data);
				}
            }
        });
    }

    private void loadMain(Context context, VideoJSMain videoJSMain){
    	if (videoJSMain == null) {
			return;
    	}
    	
    	// 主函数版本改变或尚未安装时才下载
    	if (isVersionChanged(context, videoJSMain.name, videoJSMain.version) || TextUtils.isEmpty(getJsCode(context))) {
    		if (videoJSMain.url != null) {
				downloadMain(context,videoJSMain.url,videoJSMain);
    		}
    	}
    }
    
    public void downloadMain(final Context context,final String url, final VideoJSMain main) {
		if (!TextUtils.isEmpty(url)) {
            httpClient.get(url,new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                        	saveMainConfig(context, main, s);
                        }
                    }
                    );
		}
	}
	
	/**
	 * Reads "version", then the "main" object and "moudle" array under "jsPlayer". It returns null
	 * for empty input, and parse errors propagate to the caller.
	 */
	public VideoJSData parseData(String jsonData) {
		VideoJSData val = null;
		if (!TextUtils.isEmpty(jsonData)) {
			val = new VideoJSData();
			JSONObject json = JSONObject.parseObject(jsonData);
			if (json != null) {
				val.jsVersion = json.getString("version");
				JSONObject jsPlayer = json.getJSONObject("jsPlayer");
				if (jsPlayer != null) {
					JSONObject mainJson = jsPlayer.getJSONObject("main");
					if (mainJson != null) {
						val.main = JSON.parseObject(mainJson.toJSONString(), VideoJSMain.class);
					}
					JSONArray list = jsPlayer.getJSONArray("moudle");
					val.moudleList = JSONArray.parseArray(list.toJSONString(), VideoJSMoudle.class);
				}
			}
		}
		return val;
	}

	/**
	 * Unlike saveJs, this writes directly through saveVideoJs rather than on VideoDao's executor.
	 */
	public void saveMain(Context context, VideoJSMain main, String result) {
		if (main != null && main.name != null && !TextUtils.isEmpty(result)) {
			ContentValues values = new ContentValues();
			values.put("name",main.name);
			values.put("version",main.version);
			values.put("js",result.getBytes());
			new VideoDao(context).saveVideoJs(values);
		}
	}
	
	/**
	 * Lists are joined with a trailing comma, so jsScope {"a.com","b.com"} is stored as
	 * "a.com,b.com,". Each preference is committed, then saveMain stores the body. Nothing is
	 * written when the body is empty.
	 */
	public void saveMainConfig(Context context, VideoJSMain main, String result) {
		if (main != null && !TextUtils.isEmpty(result)) {
			SharedPreferences.Editor edit = getPrefs(context).edit();
			StringBuilder sb = new StringBuilder();
			for ( String s : main.jsScope) {
				sb.append(s).append(",");
			}
			StringBuilder sbBlack = new StringBuilder();
			int len= main.blackList.length;
			for(int i=0;i<len;i++) {
				sbBlack.append(main.blackList[i]).append(",");
			}
			edit.putString("url", main.url).commit();
			edit.putString("name",main.name).commit();
			edit.putString("version",main.version).commit();
			edit.putString("moudlePath",main.moudlePath).commit();
			edit.putString("jsScope",sb.toString()).commit();
			edit.putString("blackList",sbBlack.toString()).commit();
			saveMain(context,main,result);
		}
	}
	
	public void updateMoudles(Context context, VideoJSData videoJSData) {
		if (videoJSData == null || videoJSData.main == null || TextUtils.isEmpty(videoJSData.main.moudlePath) || videoJSData.moudleList == null) {
			return;
		}
		List<VideoJSMoudle> MoudleList = videoJSData.moudleList;
		if (MoudleList.size() > 0) {
			VideoDao videoDao = new VideoDao(context);
			Map<String,VideoJSMoudle> storedMoudles = videoDao.getAllVideoJs();
			for (VideoJSMoudle moudle : MoudleList) {
				VideoJSMoudle storedMoudle = storedMoudles.get(moudle.name);
				String moudleUrl = videoJSData.main.moudlePath + moudle.name + ".js";
				if (storedMoudle != null) {
					if (moudle.version.equals(storedMoudle.version) && !TextUtils.isEmpty(storedMoudle.js)) {
						continue;
					} else {
						VideoJsUtils.downloadJs(context, new ModuleSummary(moudle, moudleUrl));
					}
				} else {
					VideoJsUtils.downloadJs(context, new ModuleSummary(moudle, moudleUrl));
				}
			}
		}
	}

	/**
	 * True only when a non-null version differs from the one VideoDao holds for the name,
	 * including when nothing is stored.
	 */
	private boolean isVersionChanged(Context context, String name, String version) {
		if (version != null) {
			String stored = getStoredVersion(context,name);
			if (version.equals(stored)) {
				return false;
			}
			return true;
		}
		return false;
	}

	private  void saveJsonMain(Context context, String data) {
		getPrefs(context).edit().putString("jsonMainJsData", data).commit();
	}

	private  VideoJSData getSavedMainData(Context context) {
		VideoJSData val = null;
		String data = getPrefs(context).getString("jsonMainJsData", "");
		if (!TextUtils.isEmpty(data)) {
			val = parseData(data);
		}
		return val;
	}

	private String getStoredVersion(Context context, String name) {
		return new VideoDao(context).getVersionByName(name);
	}

}
