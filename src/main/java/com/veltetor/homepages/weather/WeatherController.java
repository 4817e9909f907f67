/*
 * Loads and refreshes the weather shown by HomePageWeatherView and opens a 24-hour forecast page
 * when the widget is tapped. On start it shows the last saved Weather on a worker thread through a
 * main-looper Handler, then downloads weather for the saved CityId, or registers a location
 * receiver and starts locating. The receiver maps the located district to a city id and downloads.
 * Each successful download is stamped, shown and saved back as JSON. mWeather is shared by the
 * worker thread, the network callback and the click handler.
 */
package com.veltetor.homepages.weather;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.homepages.data.NavDataService;
import com.veltetor.http.NetworkUtils;
import com.veltetor.http.jsonserialize.FastJsonHttpResponseHandler;
import com.veltetor.stats.TrackingUtils;

/**
 * 天气系统加载、联动天气切换加载逻辑控制类
 *
 */
public class WeatherController implements View.OnClickListener {
	/**
	 * Weather.id fills the %s slot.
	 */
	public static final String weather_24_Url = "http://waptianqi.2345.com/24hour-%s.htm";
	public static final String LOCATION_FLAG = "0";
	private Activity mActivity;
	/**
	 * Set after the location receiver is registered and cleared when it is unregistered, either
	 * here or by the view's detach.
	 */
	public boolean isLocReciverRegisted = false;
	private HomePageWeatherView mWeatherView;

	public WeatherController(Activity activity, HomePageWeatherView weatherView) {
		this.mActivity = activity;
		this.mWeatherView = weatherView;
	}

    /**
     * 初始加载天气信息
     */
    public void initWeatherData() {
        //初始化内存中的天气信息，供下次点击能立刻跳转到24小时天气url(虽然这时天气数据有些落后)
        showWeatherLocLast();
        // A saved CityId skips location lookup and loads weather directly; the location flag "0"
        // (the user chose to follow the location) locates again.
        cityID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("CityId", null);
        if (cityID != null && !LOCATION_FLAG.equals(cityID)) {
            updateWeaher(cityID);
        } else {
            try {
                ((BrowserActivity) mActivity).registerReceiver(receiver, new IntentFilter("com.veltetor.Browser.LOACTION_ACTION"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLocReciverRegisted = true;
            Browser.getApplication().getLocation(); //开始定位
        }
    }

	/**
	 * 显示上次的天气
	 */
	public void showWeatherLocLast() {
		new Thread() {
			public void run() {
				super.run();
				Weather localWeather = getLocalWeather();
				// A missing or undecodable save gives null, and a record never stamped by a
				// download has updateTime 0, so neither is shown.
				if (localWeather != null && localWeather.updateTime > 0) {
					mWeather = localWeather;
					// The view is updated only through the main-looper handler, because this code
					// runs on a worker thread.
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * 从SharedPreferences获取保存的天气值，可能为null
     */
	public Weather getLocalWeather() {
		Weather localWeather = null;
		try {
			String stringWeather = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("weatherContent", null);
			// Also assigns mWeather directly, before the caller checks updateTime.
			mWeather = JSON.parseObject(stringWeather, Weather.class);
			localWeather = mWeather;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchFieldError noSuchFieldError) {
			noSuchFieldError.printStackTrace();
		}
		return localWeather;
	}

	/**
	 * 异步保存天气值到SharedPreferences
     */
	public void syncLocal(final Weather weather) {
		new Thread() {
			public void run() {
				super.run();
				String string = JSON.toJSON(weather).toString();
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
				editor.putString("weatherContent", string);
				// apply, available from API level 9, writes asynchronously; older versions fall
				// back to the blocking commit.
				if (Build.VERSION.SDK_INT >= 9) {
					editor.apply();
				} else {
					editor.commit();
				}
			};
		}.start();
	}

	/**
	 * 加载cityID对应城市的当前天气
     */
    public void updateWeaher(final String cityID) {
		// With no network nothing is requested and the weather on screen stays as it is.
		if (!NetworkUtils.isAnyNetworkConnected(false)) {
			return;
		}
		NavDataService.requestWeather(mActivity, new FastJsonHttpResponseHandler<Weather>(Weather.class) {
			@Override
			public void onSuccess(int statuCode, Header[] headers, Weather object) {
				if (object != null) {
					mWeather = object;
					// Stamped in seconds so that showWeatherLocLast accepts the saved copy on the
					// next start.
					mWeather.updateTime = System.currentTimeMillis() / 1000;
					mWeatherView.showWeatherToUI(mWeather);
					syncLocal(mWeather);
				}
			}
		}, cityID);

	}

	private String cityID;

	@Override
	public void onClick(View v) {
		TrackingUtils.logEvent(new Object[]{"click_weather"});
		// Before any weather is loaded, a tap is only logged.
		if (mWeather != null) {
			((BrowserActivity) mActivity).loadUrl(String.format(weather_24_Url, mWeather.id));
		}
	}

	/**
	 * 更改天气显示的城市
	 */
	public void changeCity(ChangeCityBean changeCityBean) {
		if (changeCityBean == null) {
			return;
		}

		// Examples: cityId 101 with fromLocation yes loads 101 but saves "0", so the next start
		// locates again; cityId 101 alone loads and saves 101; fromLocation yes without cityId
		// saves "0" without loading.
		if (!TextUtils.isEmpty(changeCityBean.cityId)) {
			cityID = changeCityBean.cityId;
			updateWeaher(cityID);
		}
		// 保存cityID
		if ("yes".equals(changeCityBean.fromLocation)) {
			saveCity(LOCATION_FLAG);
		} else {
			if (!TextUtils.isEmpty(changeCityBean.cityId)) {
				saveCity(cityID);
			}
		}

	}

	/**
	 * 保存选择的cityID
     */
	public void saveCity(String id) {
		// Uses the application context while initWeatherData reads through the activity; both
		// reach the same default preferences file.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Browser.getAppContext()).edit();
		editor.putString("CityId", id);
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	private Weather mWeather;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 0 is sent, and any message redraws from the current mWeather.
			if (mWeather != null) {
				mWeatherView.showWeatherToUI(mWeather);
			}
		}
	};

	/**
	 * 注册定位消息，用于根据定位获取cityId当前天气
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters on the first matching broadcast, so one location fix triggers one
			// download.
			if (intent.getAction().equals("com.veltetor.Browser.LOACTION_ACTION")) {
				try {
					((BrowserActivity) mActivity).unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isLocReciverRegisted = false;
				// 根据定位的区县名查询出城市id
				String cityID = WeatherHelper.getCityIDByName(context, Browser.getApplication().loc.getDistrict());
				// 根据城市id获取相应城市天气信息
				updateWeaher(cityID);
			}
		}
	};
}
