/*
 * Keeps the weather location settings in one shared-preferences file: automatic location or a
 * manual city, a flag raised by a switch from manual to automatic, and the manual city's id and
 * name. Every accessor opens the file through getPreferences, and every setter writes with commit,
 * so the value is stored before the setter returns.
 */
package com.evrotia.goscreenlock.theme.cjpzing.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.CityBean;

/** The theme's weather settings. */
public class WeatherSettingUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("cjpzing_weather", 0);
	}

	/** 1 = automatic location, 0 = the manual city. */
	public static int getLocationWay(Context context) {
		// With nothing stored this reads 1, so a fresh install counts as automatic.
		return getPreferences(context).getInt("location_way", 1);
	}

	/** Choosing automatic after manual raises the man-to-auto flag. */
	public static void setLocationWay(Context context, int way) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// The stored way is read before this commit, so the flag rises only on a change into 1.
		// With nothing stored, the default of 1 means a first call with 1 raises nothing.
		if (way == 1 && getLocationWay(context) != 1) {
			editor.putInt("man_to_auto", 1);
		}
		editor.putInt("location_way", way).commit();
	}

	/** > 0 just after a switch from manual to automatic, until an automatic fetch succeeds. */
	public static int getIsManToAuto(Context context) {
		return getPreferences(context).getInt("man_to_auto", 0);
	}

	public static void setIsManToAuto(Context context, int isManToAuto) {
		getPreferences(context).edit().putInt("man_to_auto", isManToAuto).commit();
	}

	/** The manual city; its id is empty when none is set. */
	public static CityBean getCity(Context context) {
		SharedPreferences sp = getPreferences(context);
		return new CityBean(sp.getString("city_id", ""), sp.getString("city_name", ""));
	}

	public static void setCity(Context context, CityBean city) {
		getPreferences(context).edit().putString("city_id", city.getCityId())
				.putString("city_name", city.getCityName()).commit();
	}
}
