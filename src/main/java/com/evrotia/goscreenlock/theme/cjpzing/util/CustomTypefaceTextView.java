/*
 * A TextView preset with RootView's shared typeface and white text, used for the weather labels.
 */
package com.evrotia.goscreenlock.theme.cjpzing.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.cjpzing.view.RootView;

/** A label in the theme's typeface, white on the dark backgrounds. */
public class CustomTypefaceTextView extends TextView {

	public CustomTypefaceTextView(Context context) {
		super(context);
		// The typeface is read once at construction, so RootView.sTypeface must be set before
		// these labels are built.
		setTypeface(RootView.sTypeface);
		setTextColor(Color.WHITE);
	}
}
