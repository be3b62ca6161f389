/*
 * An immutable pair of city id and name; WeatherService compares this id, ignoring case, with the
 * stored record's.
 */
package com.evrotia.goscreenlock.theme.cjpzing.weather.bean;

/** A city of the weather server: its id and its name. */
public class CityBean {

	private String mCityId;
	private String mCityName;

	public CityBean(String cityId, String cityName) {
		mCityId = cityId;
		mCityName = cityName;
	}

	public String getCityId() {
		return mCityId;
	}

	public String getCityName() {
		return mCityName;
	}
}
