/*
 * Holds screen facts in static fields that every view reads. The defaults of 480 x 800 at density
 * 1 stay in force until RootView overwrites them, so any size computed before that uses the
 * defaults. Small helpers convert dip to px, read the status bar height and the locale language,
 * and check for digit strings.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import android.content.Context;

/**
 * Screen facts shared by every view of the theme. RootView sets the screen size and the scale
 * when it is created.
 */
public class Global {

	public static int sScreenWidth = 480;
	public static int sScreenHeight = 800;
	public static boolean sIsBufferExist = false;
	/** Display density: 1 dip is this many px. */
	public static float sDensity = 1f;

	public static void setScale(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, dip2px(15) gives
		// 22.5 + 0.5 = 23, where plain truncation would give 22.
		return (int) (dip * sDensity + 0.5f);
	}

	/** The system's status bar height in px, 0 when the system names none. */
	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when no such resource exists, and the ternary turns that into 0
		// px.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isChinese(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String str) {
		// matches must cover the whole string, so "12a" and "" give false; null gives false
		// without calling matches.
		return str != null && str.matches("\\d+");
	}
}
