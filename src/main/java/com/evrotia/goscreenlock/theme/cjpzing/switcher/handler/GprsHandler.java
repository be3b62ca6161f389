/*
 * Toggles mobile data through TelephonyManager and reports its state. No flag is kept: every
 * broadcast reads isDataEnabled live. A ContentObserver on the global mobile_data setting
 * rebroadcasts changes made elsewhere, and switchState also broadcasts right after setting the new
 * value.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;

/**
 * <br>
 * 类描述: 移动数据
 * 
 */
class GprsHandler implements ISwitcherable {

	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private ContentObserver mObserver;

	public GprsHandler(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				broadCastState();
			}
		};
		// Passing true also notifies for URIs below mobile_data, not just the exact setting.
		context.getContentResolver().registerContentObserver(
				Settings.Global.getUriFor("mobile_data"), true, mObserver);
	}

	@Override
	public void switchState() {
		mTelephonyManager.setDataEnabled(!mTelephonyManager.isDataEnabled());
		// The observer may broadcast again when the setting changes, so a receiver can get the
		// same state twice.
		broadCastState();
	}

	@Override
	public void broadCastState() {
		Intent intent = new Intent(BroadcastBean.GPRS_CHANGE);
		// STATUS is 1 while data is enabled and 0 otherwise.
		intent.putExtra(BroadcastBean.STATUS, mTelephonyManager.isDataEnabled() ? 1 : 0);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void cleanUp() {
		if (mObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	@Override
	public int getSwitchType() {
		return 2;
	}
}
