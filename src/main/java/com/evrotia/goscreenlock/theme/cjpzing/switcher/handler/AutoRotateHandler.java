/*
 * Toggles the system auto-rotate setting and reports it through the AUTO_ROTATE_CHANGE broadcast.
 * A content observer registered in the constructor calls broadCastState whenever the setting
 * changes, so a write from switchState comes back out as a broadcast. The observer stays
 * registered until cleanUp is called.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;

/**
 * <br>
 * 类描述: 自动旋转
 * 
 */
class AutoRotateHandler implements ISwitcherable {
	private Context mContext;
	private AutoRotateObserver mObserver;
	private Handler mHandler;

	public AutoRotateHandler(Context context) {
		mContext = context;
		// new Handler() binds to the constructing thread's Looper, so the handler must be built on
		// a thread that has one; observer callbacks run there.
		mHandler = new Handler();
		mObserver = new AutoRotateObserver(mHandler);
		Uri autoRotateUri = Settings.System
				.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
		context.getContentResolver().registerContentObserver(autoRotateUri,
				true, mObserver);
	}

	private boolean isOn() {
		String val = Settings.System.getString(mContext.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION);
		// Only the exact string "1" counts as on. A missing setting (null) or any other value
		// reads as off.
		return val != null && val.equals("1");
	}

	@Override
	public void switchState() {
		// No broadcast is sent here; the settings write fires AutoRotateObserver, which calls
		// broadCastState with the new value.
		if (isOn()) {
			Settings.System.putString(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, "0");
		} else {
			Settings.System.putString(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, "1");
		}
	}

	@Override
	public void broadCastState() {
		Intent intents = new Intent(BroadcastBean.AUTO_ROTATE_CHANGE);
		if (isOn()) {
			intents.putExtra(BroadcastBean.STATUS, 1);
		} else {
			intents.putExtra(BroadcastBean.STATUS, 0);
		}
		mContext.sendBroadcast(intents);
	}

	@Override
	public void cleanUp() {
		// The null check and reset make a second cleanUp call do nothing instead of unregistering
		// again.
		if (mObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	@Override
	public int getSwitchType() {
		return 18;
	}

	private class AutoRotateObserver extends ContentObserver {

		public AutoRotateObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			broadCastState();
		}
	}
}
