/*
 * Object exposed to WebView JavaScript under weatherBridgeName. changeCity hands the received JSON
 * string to a Handler, which parses it as a ChangeCityBean and posts a ChangeCityHolder on the
 * default EventBus only when the string and its cityId are both non-empty.
 */
package com.veltetor.homepages.weather;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.veltetor.homepages.weather.model.ChangeCityHolder;

import de.greenrobot.event.EventBus;

/**
 * webview调取更改默认城市类
 *
 */
public class WeatherBridgeForWebView {
	/**
	 * 注入桥名称
	 */
	public final static String weatherBridgeName = "weatherBridge";

	@JavascriptInterface
	public void changeCity(String cityId) {
		// The no-argument Handler below is bound to the looper of the thread that builds this
		// bridge, so parsing and posting happen there, not on the JavaScript call thread.
		weatherBridgeHandler.sendMessage(weatherBridgeHandler.obtainMessage(0, cityId));
	}

	/**
	 * JS调用不在Handler所在线程，用Handler做中转处理JS调用
	 */
	private Handler weatherBridgeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
				ChangeCityBean changeCityBean = ChangeCityBean.parse((String) msg.obj);
				if (changeCityBean != null && !TextUtils.isEmpty(changeCityBean.cityId)) {
					EventBus.getDefault().post(new ChangeCityHolder(changeCityBean));
				}
			}
		}

	};

}
