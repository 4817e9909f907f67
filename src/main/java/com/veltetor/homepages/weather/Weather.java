/*
 * Plain data holder for one city's weather, decoded by fastjson from the network and from the JSON
 * copy saved in preferences, with seven daily forecasts in day1 to day7. Four static lookup tables
 * map the same numeric weather codes to a Chinese description, a drawable, a small drawable and a
 * night drawable. Each table is filled on its first getter call, detected by an empty map, and
 * every call returns the same shared map instance rather than a copy, so callers see and can
 * change one common table.
 */
package com.veltetor.homepages.weather;

import com.browsermini.R;

import java.util.HashMap;

/**
 * 加载天气bean
 *
 */
public class Weather {

	public String prov;
	/**
	 * id is formatted into the 24-hour forecast address when the widget is tapped.
	 */
	public int id;
	/**
	 * city is shown on the widget, cut to five characters.
	 */
	public String city;
	public String pinyin;
	public String area;
	public String nongli;
	public String dayType;
	/**
	 * Air-quality readings are kept as strings exactly as received.
	 */
	public String PM25;
	public String PM10;
	public String CO;
	public String NO2;
	public String SO2;
	public String O3;
	public String aqi;
	public String temp;
	/**
	 * 详情是否支持24小时预报
	 */
	public String showDetail;
	/**
	 * Seconds since the epoch, set by the controller after a successful download; a saved copy
	 * with zero here is not shown at startup.
	 */
	public long updateTime;
	/**
	 * The widget reads only day1; the other days are carried through JSON parsing and saving
	 * unchanged.
	 */
	public WeatherDay day1, day2, day3, day4, day5, day6, day7;
	public static final String WEATHER_DETAIL24_YES = "yes";

	/**
	 * The tables are static, shared by every Weather instance, and start empty until their getter
	 * fills them.
	 */
	private static HashMap<Integer, String> mapWeatherString = new HashMap<Integer, String>();
	private static HashMap<Integer, Integer> mapWeatherIconIcon = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> mapWeatherSmallIcon = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> mapWeatherSmallIconNight = new HashMap<Integer, Integer>();

	public static HashMap<Integer, String> getMapWeatherString() {
		// An empty map means not yet filled. All four tables use the same 22 keys: 10 to 14, 16,
		// 19, 20, 26, 28, 32, 37, 39 to 42 and 60 to 65; get returns null for any other code.
		if (mapWeatherString.size() < 1) {
			mapWeatherString.put(10, "雨夹雪");
			mapWeatherString.put(11, "小雨");
			mapWeatherString.put(12, "大雨");
			mapWeatherString.put(13, "小雪");
			mapWeatherString.put(14, "大雪");
			mapWeatherString.put(16, "中雪");
			mapWeatherString.put(19, "浮尘");
			mapWeatherString.put(20, "雾");
			mapWeatherString.put(26, "阴");
			mapWeatherString.put(28, "多云");
			mapWeatherString.put(32, "晴");
			mapWeatherString.put(37, "雷阵雨");
			mapWeatherString.put(39, "阵雨");
			mapWeatherString.put(40, "暴雨");
			mapWeatherString.put(41, "阵雪");
			mapWeatherString.put(42, "暴雪");
			mapWeatherString.put(60, "大暴雨");
			mapWeatherString.put(61, "冻雨");
			mapWeatherString.put(62, "沙尘暴");
			mapWeatherString.put(63, "扬沙");
			mapWeatherString.put(64, "中雨");
			mapWeatherString.put(65, "霾");
		}

		return mapWeatherString;

	}

	public static HashMap<Integer, Integer> getMapWeatherIconIcon() {
		// Maps each code to the drawable named weather_ plus that code; its keys and values match
		// the small-icon table entry for entry.
		if (mapWeatherIconIcon.size() < 1) {
			mapWeatherIconIcon.put(10, R.drawable.weather_10);
			mapWeatherIconIcon.put(11, R.drawable.weather_11);
			mapWeatherIconIcon.put(12, R.drawable.weather_12);
			mapWeatherIconIcon.put(13, R.drawable.weather_13);
			mapWeatherIconIcon.put(14, R.drawable.weather_14);
			mapWeatherIconIcon.put(16, R.drawable.weather_16);
			mapWeatherIconIcon.put(19, R.drawable.weather_19);
			mapWeatherIconIcon.put(20, R.drawable.weather_20);
			mapWeatherIconIcon.put(26, R.drawable.weather_26);
			mapWeatherIconIcon.put(28, R.drawable.weather_28);
			mapWeatherIconIcon.put(32, R.drawable.weather_32);
			mapWeatherIconIcon.put(37, R.drawable.weather_37);
			mapWeatherIconIcon.put(39, R.drawable.weather_39);
			mapWeatherIconIcon.put(40, R.drawable.weather_40);
			mapWeatherIconIcon.put(41, R.drawable.weather_41);
			mapWeatherIconIcon.put(42, R.drawable.weather_42);
			mapWeatherIconIcon.put(60, R.drawable.weather_60);
			mapWeatherIconIcon.put(61, R.drawable.weather_61);
			mapWeatherIconIcon.put(62, R.drawable.weather_62);
			mapWeatherIconIcon.put(63, R.drawable.weather_63);
			mapWeatherIconIcon.put(64, R.drawable.weather_64);
			mapWeatherIconIcon.put(65, R.drawable.weather_65);
		}

		return mapWeatherIconIcon;

	}

	public static HashMap<Integer, Integer> getMapWeatherSmallIcon() {
		// Used by the home-page widget to turn day1.img into a background drawable.
		if (mapWeatherSmallIcon.size() < 1) {
			mapWeatherSmallIcon.put(10, R.drawable.weather_10);
			mapWeatherSmallIcon.put(11, R.drawable.weather_11);
			mapWeatherSmallIcon.put(12, R.drawable.weather_12);
			mapWeatherSmallIcon.put(13, R.drawable.weather_13);
			mapWeatherSmallIcon.put(14, R.drawable.weather_14);
			mapWeatherSmallIcon.put(16, R.drawable.weather_16);
			mapWeatherSmallIcon.put(19, R.drawable.weather_19);
			mapWeatherSmallIcon.put(20, R.drawable.weather_20);
			mapWeatherSmallIcon.put(26, R.drawable.weather_26);
			mapWeatherSmallIcon.put(28, R.drawable.weather_28);
			mapWeatherSmallIcon.put(32, R.drawable.weather_32);
			mapWeatherSmallIcon.put(37, R.drawable.weather_37);
			mapWeatherSmallIcon.put(39, R.drawable.weather_39);
			mapWeatherSmallIcon.put(40, R.drawable.weather_40);
			mapWeatherSmallIcon.put(41, R.drawable.weather_41);
			mapWeatherSmallIcon.put(42, R.drawable.weather_42);
			mapWeatherSmallIcon.put(60, R.drawable.weather_60);
			mapWeatherSmallIcon.put(61, R.drawable.weather_61);
			mapWeatherSmallIcon.put(62, R.drawable.weather_62);
			mapWeatherSmallIcon.put(63, R.drawable.weather_63);
			mapWeatherSmallIcon.put(64, R.drawable.weather_64);
			mapWeatherSmallIcon.put(65, R.drawable.weather_65);
		}

		return mapWeatherSmallIcon;

	}

	public static HashMap<Integer, Integer> getMapWeatherSmallIconNight() {
		// Same 22 codes mapped to the drawable variants ending in _night, e.g. 28 gives
		// R.drawable.weather_28_night.
		if (mapWeatherSmallIconNight.size() < 1) {
			mapWeatherSmallIconNight.put(10, R.drawable.weather_10_night);
			mapWeatherSmallIconNight.put(11, R.drawable.weather_11_night);
			mapWeatherSmallIconNight.put(12, R.drawable.weather_12_night);
			mapWeatherSmallIconNight.put(13, R.drawable.weather_13_night);
			mapWeatherSmallIconNight.put(14, R.drawable.weather_14_night);
			mapWeatherSmallIconNight.put(16, R.drawable.weather_16_night);
			mapWeatherSmallIconNight.put(19, R.drawable.weather_19_night);
			mapWeatherSmallIconNight.put(20, R.drawable.weather_20_night);
			mapWeatherSmallIconNight.put(26, R.drawable.weather_26_night);
			mapWeatherSmallIconNight.put(28, R.drawable.weather_28_night);
			mapWeatherSmallIconNight.put(32, R.drawable.weather_32_night);
			mapWeatherSmallIconNight.put(37, R.drawable.weather_37_night);
			mapWeatherSmallIconNight.put(39, R.drawable.weather_39_night);
			mapWeatherSmallIconNight.put(40, R.drawable.weather_40_night);
			mapWeatherSmallIconNight.put(41, R.drawable.weather_41_night);
			mapWeatherSmallIconNight.put(42, R.drawable.weather_42_night);
			mapWeatherSmallIconNight.put(60, R.drawable.weather_60_night);
			mapWeatherSmallIconNight.put(61, R.drawable.weather_61_night);
			mapWeatherSmallIconNight.put(62, R.drawable.weather_62_night);
			mapWeatherSmallIconNight.put(63, R.drawable.weather_63_night);
			mapWeatherSmallIconNight.put(64, R.drawable.weather_64_night);
			mapWeatherSmallIconNight.put(65, R.drawable.weather_65_night);
		}

		return mapWeatherSmallIconNight;

	}
}
