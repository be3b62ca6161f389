/*
 * A mutable holder for what page 2 shows; WeatherLayout reads the city, the type and the three
 * temperatures through its getters. Values are stored as given, unchecked. A fresh instance has a
 * null city, type 0 and temperatures of 0, not the unknown marker.
 */
package com.evrotia.goscreenlock.theme.cjpzing.weather.bean;

/** The weather that page 2 shows. Temperatures of RootView.S_MAX_TEMPERTURE are unknown. */
public class WeatherInfo {

	private boolean mIsWeatherServiceOpened;
	private String mCityName;
	/**
	 * An index into R.array.weather_types; WeatherLayout shows entry 0 for any value outside that
	 * array.
	 */
	private int mWeatherType;
	private float mWeatherCurrTemperature;
	private float mWeatherHighTemperature;
	private float mWeatherLowTemperature;
	/**
	 * The array reference is stored without copying, so it is shared with the caller.
	 */
	private byte[] mPreviewData;

	public boolean getIsWeatherServiceOpened() {
		return mIsWeatherServiceOpened;
	}

	public void setIsWeatherServiceOpened(boolean isWeatherServiceOpened) {
		mIsWeatherServiceOpened = isWeatherServiceOpened;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public int getWeatherType() {
		return mWeatherType;
	}

	public void setWeatherType(int weatherType) {
		mWeatherType = weatherType;
	}

	public float getWeatherCurrTemperature() {
		return mWeatherCurrTemperature;
	}

	public void setWeatherCurrTemperature(float temperature) {
		mWeatherCurrTemperature = temperature;
	}

	public float getWeatherHighTemperature() {
		return mWeatherHighTemperature;
	}

	public void setWeatherHighTemperature(float temperature) {
		mWeatherHighTemperature = temperature;
	}

	public float getWeatherLowTemperature() {
		return mWeatherLowTemperature;
	}

	public void setWeatherLowTemperature(float temperature) {
		mWeatherLowTemperature = temperature;
	}

	public void setPreviewData(byte[] previewData) {
		mPreviewData = previewData;
	}
}
