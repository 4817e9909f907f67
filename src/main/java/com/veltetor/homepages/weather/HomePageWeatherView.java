/*
 * Home-page widget that shows today's weather. After inflation it builds a WeatherController,
 * finds its four text views and asks the controller to load data, which the controller pushes back
 * through showWeatherToUI; clicks also go to the controller. While attached it listens on the
 * default EventBus for ChangeCityHolder events and passes their city to the controller. On detach
 * it also unregisters the controller's location receiver if it is still registered.
 */
package com.veltetor.homepages.weather;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.homepages.weather.model.ChangeCityHolder;
import com.browsermini.R;

import de.greenrobot.event.EventBus;

public class HomePageWeatherView extends RelativeLayout {

	private Context mContext;
	/**
	 * 天气图标
	 */
	private TextView weatherImgView;
	/**
	 * 温度
	 */
	private TextView tempetrueView;
	/**
	 * 天气内容
	 */
	private TextView detailView;
	/**
	 * 地区
	 */
	private TextView areaView;

	/**
	 * 天气控制器
	 */
	private WeatherController mController;

	public HomePageWeatherView(Context context) {
		super(context);
	}

	public HomePageWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomePageWeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// init runs here rather than in a constructor because findViewById needs the inflated
		// child views to exist.
		init(getContext());
	}

	private void init(Context context) {
		// The context is cast to Activity, so this view must be inflated from an Activity; the
		// controller is created before initView because initView sets it as the click listener.
		mController = new WeatherController((Activity) context, this);
		initView(context);
		mController.initWeatherData();
	}

	private void initView(Context context) {
		mContext = context;
		weatherImgView = (TextView) findViewById(R.id.homepage_weather_img);
		tempetrueView = (TextView) findViewById(R.id.homepage_weather_temper);
		detailView = (TextView) findViewById(R.id.homepage_weather_detail);
		areaView = (TextView) findViewById(R.id.homepage_weather_area);
		this.setOnClickListener(mController);
	}

	public void changeCityEvent(ChangeCityHolder holder) {
		mController.changeCity(holder.cityBean);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this, "changeCityEvent", ChangeCityHolder.class);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Matches the controller's own unregister when a location broadcast arrives; the flag
		// keeps the receiver from being unregistered twice.
		if (mController.isLocReciverRegisted) {
			((BrowserActivity) mContext).unregisterReceiver(mController.receiver);
			mController.isLocReciverRegisted = false;
		}
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * 显示天气
	 */
	public void showWeatherToUI(Weather weather) {
		if (weather != null) {
			// Looks up day1.img in the small-icon table, e.g. img 32 gives R.drawable.weather_32
			// as the background.
			weatherImgView.setBackgroundResource(Weather.getMapWeatherSmallIcon().get(weather.day1.img));
			tempetrueView.setText(weather.day1.tempLow + "-" + weather.day1.tempHigh + "℃");
			// The weather text and the city name are each cut to their first five characters so
			// they fit the widget.
			if (weather.day1.weather != null && weather.day1.weather.length() > 5) {
				detailView.setText(weather.day1.weather.substring(0, 5));
			} else {
				detailView.setText(weather.day1.weather);
			}
			if (weather.city != null && weather.city.length() > 5) {
				areaView.setText(weather.city.substring(0, 5));
			} else {
				areaView.setText(weather.city);
			}
		}
	}
}
