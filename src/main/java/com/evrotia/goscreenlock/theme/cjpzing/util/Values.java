/*
 * Scales sizes laid out for a 1080 x 1920 design to the current screen using Global's screen size,
 * and derives the clock's text sizes from that width.
 */
package com.evrotia.goscreenlock.theme.cjpzing.util;

import com.evrotia.goscreenlock.theme.cjpzing.Global;

/**
 * Sizes in design units of a 1080 x 1920 screen, scaled to the real screen. For example,
 * getWidth(500) is 500 on a 1080-wide screen and 250 on a 540-wide one.
 */
public class Values {

	/** Clock digit size in dip. */
	public static float sTimeTextSize = 60;
	/** Week and date size in dip. */
	public static float sDateTextSize = 16;

	/** Next-alarm label size in dip: a TextView's default (textAppearanceSmall). */
	private static final float ALARM_TEXT_SIZE = 14;

	/**
	 * Sizes the clock text to fit the time circle: the block of digits, week, date and the
	 * next-alarm line sits in getWidth(510) - getHeight(200) px below its margin. A line takes
	 * about 1.7 times its text size, and the week and date are 0.3 of the digits.
	 */
	public void initValues(int width) {
		float alarmLine = 1.7f * ALARM_TEXT_SIZE * Global.sDensity;
		// Worked example on a 1080 x 1920 screen at density 3: alarmLine = 1.7 * 14 * 3 = 71.4 px,
		// and blockHeight = 510 - 200 - 71.4 = 238.6 px. That gives sTimeTextSize = 238.6 / 2.8 /
		// 3 ≈ 28.4 dip and sDateTextSize ≈ 8.5 dip.
		float blockHeight = 510 * width / 1080f - getHeight(200) - alarmLine;
		sTimeTextSize = blockHeight / 2.8f / Global.sDensity;
		sDateTextSize = sTimeTextSize * 0.3f;
	}

	public static int getWidth(int width) {
		// Dividing by a float keeps the fraction until the final cast, which truncates. On a
		// 720-wide screen, getWidth(230) = 153.3, giving 153.
		return (int) (width * Global.sScreenWidth / 1080f);
	}

	public static int getHeight(int height) {
		return (int) (height * Global.sScreenHeight / 1920f);
	}
}
