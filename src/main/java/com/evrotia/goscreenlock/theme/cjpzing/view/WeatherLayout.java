/*
 * Stacks four labels vertically in the theme's typeface, below a top padding of 120 design units:
 * city at 20 dip, weather kind at 14, current temperature at 40, and high / low at 14.
 * updateWeatherInfo fills all four from a WeatherInfo. The update tick does nothing here, and
 * onDestroy only removes the labels.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.util.CustomTypefaceTextView;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;
import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.WeatherInfo;

/**
 * Page 2's weather band: city, weather kind, current temperature, then high / low.
 */
public class WeatherLayout extends LinearLayout implements IUpdateable {

	private CustomTypefaceTextView mCityTv;
	private CustomTypefaceTextView mTypeTv;
	private CustomTypefaceTextView mCurrTv;
	private CustomTypefaceTextView mHighLowTv;

	public WeatherLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(0, Values.getHeight(120), 0, 0);
		// Labels are appended in creation order, which is their top-to-bottom order on screen.
		mCityTv = addText(context, 20);
		mTypeTv = addText(context, 14);
		mCurrTv = addText(context, 40);
		mHighLowTv = addText(context, 14);
	}

	private CustomTypefaceTextView addText(Context context, int sizeDip) {
		CustomTypefaceTextView tv = new CustomTypefaceTextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void updateWeatherInfo(boolean isForce, WeatherInfo weatherInfo) {
		// A null city shows as an empty line rather than the text "null".
		mCityTv.setText(weatherInfo.getCityName() != null ? weatherInfo.getCityName() : "");
		// The string array is read on every update, so a locale change shows on the next call.
		String[] types = getResources().getStringArray(R.array.weather_types);
		int type = weatherInfo.getWeatherType();
		// A kind the list does not know shows as its first entry.
		mTypeTv.setText(types[type >= 0 && type < types.length ? type : 0]);
		mCurrTv.setText(temperature(weatherInfo.getWeatherCurrTemperature()));
		mHighLowTv.setText(temperature(weatherInfo.getWeatherHighTemperature()) + " / "
				+ temperature(weatherInfo.getWeatherLowTemperature()));
	}

	/** RootView.S_MAX_TEMPERTURE means no value. */
	private static String temperature(float value) {
		// Only a value exactly equal to the marker shows "--". Math.round rounds halves up: 21.5
		// shows as 22° and -3.5 shows as -3°.
		return value == RootView.S_MAX_TEMPERTURE ? "--" : Math.round(value) + "°";
	}

	@Override
	public void updateTogether(int count) {
	}

	@Override
	public void onDestroy() {
		// The fields still point at the removed labels, so a later updateWeatherInfo writes to
		// views that are no longer shown.
		removeAllViews();
	}
}
