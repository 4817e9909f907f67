/*
 * One day's forecast held as plain public fields, filled by JSON parsing or by either constructor;
 * the home-page widget reads tempLow, tempHigh, img and weather. The no-argument constructor
 * leaves every field at its default.
 */
package com.veltetor.homepages.weather;

import com.veltetor.INoProGuard;

public class WeatherDay implements INoProGuard {
	public WeatherDay(int tempLow, int tempHigh, int img, int year, int month, int day, String week, String weather,
			String wind, int imgnight, String shortwea) {
		super();
		this.tempLow = tempLow;
		this.tempHigh = tempHigh;
		this.img = img;
		this.year = year;
		this.month = month;
		this.day = day;
		this.week = week;
		this.weather = weather;
		this.wind = wind;
		// The lower-case parameters imgnight and shortwea fill the camel-case fields imgNight and
		// shortWea.
		this.imgNight = imgnight;
		this.shortWea = shortwea;
	}

	public WeatherDay(String weather, int tempLow, int tempHigh, int img) {
		super();
		this.weather = weather;
		this.tempLow = tempLow;
		this.tempHigh = tempHigh;
		this.img = img;
	}

	public WeatherDay() {

	}

	public int tempLow;
	public int tempHigh;
	public int img;
	public int year;
	public int month;
	public int day;
	public String week;
	public String weather;
	public String wind;
	public int imgNight;
	public String shortWea;
}
