/*
 * Applies the current system brightness to its own window and then closes itself almost at once.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessSettingActivity extends Activity {

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system value is on a 0 to 255 scale. For example, 128 gives 128 / 255f ≈ 0.502 as
		// the window fraction.
		int brightness = getScreenBrightness(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness / 255f;
		getWindow().setAttributes(lp);
		initHandler();
		// Finishes after about 10 ms. Any message reaching the handler closes the activity,
		// whatever its what value.
		mHandler.sendEmptyMessageDelayed(1, 10);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finish();
			}
		};
	}

	public int getScreenBrightness(Context context) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		// If the setting cannot be read, the method returns 0, which sets the window brightness to
		// 0.
		try {
			nowBrightnessValue = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}
}
