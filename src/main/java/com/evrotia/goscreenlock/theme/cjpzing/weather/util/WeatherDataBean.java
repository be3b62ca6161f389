/*
 * An immutable weather record passed from the server answer to the database and on to the
 * broadcast. DataBaseHandler maps each getter to one column, and WeatherService's sendWeather maps
 * each to one extra. Values are kept as given; the preview array is held by reference and may be
 * null.
 */
package com.evrotia.goscreenlock.theme.cjpzing.weather.util;

/** One stored weather record. */
public class WeatherDataBean {

	private String mCityId;
	private String mCityName;
	private int mWeatherType;
	private float mWeatherCurrT;
	private float mWeatherHighT;
	private float mWeatherLowT;
	private byte[] mWeatherPreByteArray;

	public WeatherDataBean(String cityId, String cityName, int weatherType, float currT, float highT,
			float lowT, byte[] preview) {
		mCityId = cityId;
		mCityName = cityName;
		mWeatherType = weatherType;
		mWeatherCurrT = currT;
		mWeatherHighT = highT;
		mWeatherLowT = lowT;
		mWeatherPreByteArray = preview;
	}

	public String getmCityId() {
		return mCityId;
	}

	public String getmCityName() {
		return mCityName;
	}

	public int getmWeatherType() {
		return mWeatherType;
	}

	public float getmWeatherCurrT() {
		return mWeatherCurrT;
	}

	public float getmWeatherHighT() {
		return mWeatherHighT;
	}

	public float getmWeatherLowT() {
		return mWeatherLowT;
	}

	public byte[] getWeatherPreByteArray() {
		return mWeatherPreByteArray;
	}
}
